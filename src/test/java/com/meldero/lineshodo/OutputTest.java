package com.meldero.lineshodo;

import static com.meldero.lineshodo.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OutputTest.KeptWallpaper.class)
public class OutputTest {
	/**
	 * Keeps a copy of the wallpaper, as the system does: SetWallTask recycles its bitmap after. While
	 * refused is set, it fails as the system does.
	 */
	@Implements(WallpaperManager.class)
	public static class KeptWallpaper extends ShadowWallpaperManager {
		static Bitmap wallpaper;
		static boolean refused;

		@Implementation
		protected int setBitmap(Bitmap image, Rect visibleCrop, boolean allowBackup, int which) {
			if (refused) {
				throw new SecurityException("refused");
			}
			// An immutable ARGB_8888 copy that the test reads after the call returns.
			wallpaper = image.copy(Bitmap.Config.ARGB_8888, false);
			// The parent still records the call as usual.
			return super.setBitmap(image, visibleCrop, allowBackup, which);
		}
	}

	private static final File SDCARD = new File("/sdcard");
	/**
	 * The folders these tests write into or block with plain files.
	 */
	private static final File[] FOLDERS = { new File("/sdcard/lineshodo"), new File("/sdcard/shodoroid"),
			new File("/sdcard/DrawNoteK") };
	/**
	 * The paper colour that hanshi1.png shows.
	 */
	private static final int CREAM = 0xfff6f0dc;
	private boolean hadSdcard;

	@Before
	public void mounted() {
		// Remembers whether /sdcard was already there, so cleanup removes it only when a test
		// created it.
		hadSdcard = SDCARD.exists();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void removeWhatWasWritten() {
		// Static fields outlive the test, so the refusal must not leak into the next one.
		KeptWallpaper.refused = false;
		for (File folder : FOLDERS) {
			File[] files = folder.listFiles();
			// listFiles returns null for a missing folder or for one that is a plain file;
			// folder.delete() then removes that plain file itself.
			for (File f : files == null ? new File[0] : files) {
				f.delete();
			}
			folder.delete();
		}
		if (!hadSdcard) {
			SDCARD.delete();
		}
	}

	/**
	 * Pixels of columns x-10 to x+10, from y0 to y1, that are dark: the ink of the stroke. One
	 * column alone may miss the dry brush's stamps.
	 */
	private static int dark(Bitmap b, int x, int y0, int y1) {
		// Covers 21 columns, x-10 through x+10. A pixel counts as dark only when it is mostly
		// opaque and its blue channel is below 64.
		return count(b, x - 10, x + 11, y0, y1, p -> (p >>> 24) > 128 && (p & 0xff) < 64);
	}

	private static Bitmap png(String path) throws Exception {
		byte[] data = Files.readAllBytes(Paths.get(path));
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The app with the cream paper and a stroke on it. */
	private static lineshodo drawn() throws Exception {
		lineshodo a = launch();
		// Chooses the paper through the page's interface, as the page would.
		spot(a).selectHanshi("hanshi/hanshi1.png");
		stroke(find(a, DrawNoteView.class), 20, 300, 100, 4, 0);
		return a;
	}

	@Test
	public void saveWritesPaperAndDrawingToATimeStampedPng() throws Exception {
		lineshodo a = drawn();
		toolMenu(a, 4);
		String said = message(alert());
		// Eight digits, a dash and six digits, then .png, inside /sdcard/lineshodo.
		assertTrue(said, said.matches("/sdcard/lineshodo/\\d{8}-\\d{6}\\.pngに保存しました。"));
		// The path is the message text before に.
		Bitmap saved = png(said.substring(0, said.indexOf("に")));
		// the paper and the drawing as they stand: the stroke at y 100 of the drawing area, 75 below the top
		assertEquals(480, saved.getWidth());
		// 480 wide, and the height adds the 75-pixel band above the drawing.
		assertEquals(75 + find(a, DrawNoteView.class).getHeight(), saved.getHeight());
		assertEquals(CREAM, saved.getPixel(240, 400));
		// The stroke at y 100 lands at 175 in the file, hence rows 165 to 185.
		assertTrue(dark(saved, 150, 165, 185) > 0);
		// the gallery is told of the written file, and no system broadcast is sent
		assertEquals(Set.of(said.substring(0, said.indexOf("に"))), ShadowMediaScannerConnection.getSavedPaths());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void wallpaperIsSetToPaperAndDrawing() throws Exception {
		lineshodo a = drawn();
		toolMenu(a, 5);
		assertEquals("壁紙を設定しました。", message(alert()));
		Bitmap wall = KeptWallpaper.wallpaper;
		assertEquals(480, wall.getWidth());
		// The same 75-pixel band over a 480-pixel-high drawing makes 555.
		assertEquals(480 + 75, wall.getHeight());
		assertEquals(CREAM, wall.getPixel(240, 400));
		assertTrue(dark(wall, 150, 165, 185) > 0);
	}

	@Test
	public void failedSaveAndWallpaperAreReported() throws Exception {
		lineshodo a = drawn();
		// files where the folders should be: nothing can be written in them
		SDCARD.mkdirs();
		new File("/sdcard/lineshodo").createNewFile();
		new File("/sdcard/DrawNoteK").createNewFile();
		toolMenu(a, 4);
		assertEquals("保存できませんでした。", message(alert()));
		// A failed save reaches no media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		DrawNoteView2 chalk = new DrawNoteView2(a);
		chalk.layout(0, 0, 10, 10);
		// With DrawNoteK also a plain file, the chalk board's saveToFile returns false.
		assertFalse(chalk.saveToFile());

		// setBitmap now throws SecurityException.
		KeptWallpaper.refused = true;
		toolMenu(a, 5);
		assertEquals("壁紙を設定できませんでした。", message(alert()));
	}

	@Test
	public void lineButtonAndToolMenuSendToLine() throws Exception {
		lineshodo a = drawn();
		click(imageButton(a, R.drawable.line));
		Intent line = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		assertEquals("line://msg/image/file:///sdcard/lineshodo/tmp.png", line.getDataString());
		Bitmap sent = png("/sdcard/lineshodo/tmp.png");
		assertEquals(CREAM, sent.getPixel(240, 300));
		// Rows 90 to 110: tmp.png has no 75-pixel band, so the stroke stays at y 100.
		assertTrue(dark(sent, 150, 90, 110) > 0);

		// Deleted so the next check proves the tool menu writes it again.
		new File("/sdcard/lineshodo/tmp.png").delete();
		toolMenu(a, 6);
		assertEquals("line://msg/image/file:///sdcard/lineshodo/tmp.png", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(new File("/sdcard/lineshodo/tmp.png").exists());
		// The tool button is visible again after the tool-menu send.
		assertEquals(View.VISIBLE, imageButton(a, R.drawable.icon).getVisibility());
	}

	private static Intent started(lineshodo a, String game, String weburl) {
		// getNextStartedActivity consumes the intent, so each call checks the next launch in
		// order.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(lineshodo.class.getName(), i.getComponent().getClassName());
		assertEquals(game, i.getStringExtra("game"));
		assertEquals(weburl, i.getStringExtra("weburl"));
		return i;
	}

	@Test
	public void pageLaunchersStartLineshodoWithTheirExtras() throws Exception {
		lineshodo a = launch();
		spot(a).goGAME("http://example.invalid/g.png");
		started(a, "2", "http://example.invalid/g.png");
		spot(a).goGAME2("g.png");
		// Only the goGAME2 launch is checked for FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started(a, "3", "g.png").getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		spot(a).goGallery();
		started(a, "0", null);
		spot(a).restart();
		started(a, "1", null);
		spot(a).goHANSHI("hanshi/hanshi1.png");
		// Launching the intent that goHANSHI produced shows the cream paper at once.
		lineshodo paper = launch(started(a, "4", "hanshi/hanshi1.png"));
		assertEquals(CREAM, pixels(find(paper, DrawNoteView.class)).getPixel(100, 100));

		// A 40 by 40 cream PNG served on loopback for game 2 to download.
		HttpServer server = serve(App.png(CREAM, 40, 40));
		try {
			launch(new Intent().putExtra("game", "2").putExtra("weburl", url(server)));
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			// The AsyncTask runs inline, so by this point the download is done and the progress
			// dialog is closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop(0);
		}

		lineshodo shared = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "PUZZLEGAME")
				.putExtra("puzzleurl", "http://example.invalid/p.png"));
		spot(shared).sendPuzzle();
		started(shared, "2", "http://example.invalid/p.png");
	}

	@Test
	public void launchersErrorPaths() throws Exception {
		lineshodo shared = launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello"));
		spot(shared).sendPuzzle();
		// Any other shared text starts nothing.
		assertNull(shadowOf(shared).getNextStartedActivity());

		// game 2 from an address where nothing listens: the spinner stays, nothing else changes
		launch(new Intent().putExtra("game", "2").putExtra("weburl", nowhere()));
		// The download fails and the progress dialog stays showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// without the jigsaw app the puzzle offers its store page
		lineshodo a = drawn();
		// Makes startActivity fail for an intent that no activity resolves, as on a device without
		// the jigsaw app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.onOptionsItemSelected(new RoboMenuItem(11));
		idle();
		assertEquals("「ジグソーパズル」アプリが必要です。Google Playサイトへ遷移しますか？", message(alert()));
		// Turned off again so the store intent can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.meldero.jigsaw", shadowOf(a).getNextStartedActivity().getDataString());
	}

	private static void menu(lineshodo a, int id) {
		// onOptionsItemSelected must return true for each id handled here.
		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(id)));
		idle();
	}

	@Test
	public void optionsMenuSelectionsDoWhatTheirCasesSay() throws Exception {
		lineshodo a = drawn();
		DrawNoteView dv = find(a, DrawNoteView.class);
		menu(a, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		ShadowDialog.getLatestDialog().dismiss();
		menu(a, 1);
		assertNotNull(alert().findViewById(R.id.dialog));
		alert().dismiss();
		menu(a, 2);
		assertEquals(0, inked(pixels(dv), 150, 0, dv.getHeight()));
		// After id 6 a stroke still inks, but nothing near x 150 is dark.
		menu(a, 6);
		stroke(dv, 20, 300, 100, 4, 0);
		Bitmap b = pixels(dv);
		assertTrue(count(b, 140, 161, 90, 110, p -> (p >>> 24) > 0) > 0);
		assertEquals(0, dark(b, 150, 90, 110));
		menu(a, 7);
		// Id 7 asks for content through startActivityForResult.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		menu(a, 10);
		assertEquals("javascript:goPage('hanshi');", shadowOf(a.webview).getLastLoadedUrl());
		menu(a, 12);
		assertEquals("javascript:goPage('tehon');", shadowOf(a.webview).getLastLoadedUrl());
		menu(a, 9);
		// Id 9 turns the background white; after paper is chosen, id 14 does the same.
		assertEquals(0xffffffff, pixels(find(a, BackView.class)).getPixel(100, 100));
		spot(a).selectHanshi("hanshi/hanshi1.png");
		menu(a, 14);
		assertEquals(0xffffffff, pixels(find(a, BackView.class)).getPixel(100, 100));
		spot(a).selectTehon("tehon/tehon1.png");
		menu(a, 13);
		// After a model is selected, id 13 leaves the model layer transparent at that point.
		assertEquals(0, pixels(find(a, TehonView.class)).getPixel(240, 360));

		menu(a, 11);
		Intent puzzle = shadowOf(a).getNextStartedActivity();
		assertEquals("com.meldero.jigsaw.jigsaw", puzzle.getComponent().getClassName());
		// The jigsaw app gets tmp.png from /sdcard/shodoroid as its stream, and the file exists.
		assertEquals("file:///sdcard/shodoroid/tmp.png", puzzle.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(new File("/sdcard/shodoroid/tmp.png").exists());
		menu(a, 3);
		assertTrue(message(alert()).endsWith("に保存しました。"));
		menu(a, 4);
		assertEquals("壁紙を設定しました。", message(alert()));
		menu(a, 5);
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("line://msg/image/"));
	}
}
