/*
 * Lists the actions a favourites list can be asked to perform.
 */
package com.quavero.chipchip.fbha;

public enum FavouriteViewAction {
	RELOAD, LOAD_WITH_PAGING, RELOAD_OR_ONLY_VIEW_LIST, FOCUS_ON, SEARCH_TEXT, ONLY_VIEW_LIST;
}
