/*
 * An activity with no body of its own; SpotPlugin starts it with a "game" extra.
 */
package com.meldero.lineshodo;

import android.view.View;

import com.zalraren.jsWaffle.WaffleActivity;

public class lineshodo extends WaffleActivity implements View.OnClickListener {
}
