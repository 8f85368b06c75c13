// The page's lists: WaffleActivity shows this page and calls goPage('hanshi') or goPage('tehon');
// each item hands its image, relative to www/, to the app's Spot object.
function goPage(name) {
	var lists = document.getElementsByClassName('list');
	for (var i = 0; i < lists.length; i++) {
		lists[i].style.display = (lists[i].id == name) ? 'block' : 'none';
	}
}

// Once loaded, the page is at its top: the app shows its tool button.
window.onload = function() { Spot.goTOP2(); };
