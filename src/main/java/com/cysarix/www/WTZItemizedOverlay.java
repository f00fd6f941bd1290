package com.cysarix.www;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The items that the activity adds one by one, for the map view; subclasses hand a tap on one to
 * the activity.
 */
public abstract class WTZItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	protected final ArrayList<Item> items = new ArrayList<Item>();
	protected final WTZActivity activity;

	public WTZItemizedOverlay(Drawable defaultMarker, WTZActivity activity) {
		super(defaultMarker);
		this.activity = activity;
	}

	public void addOverlay(Item item) {
		items.add(item);
		populate();
	}

	@Override
	protected Item createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
