/*
 * Abstract base for location sources, holding the context and result callback for subclasses,
 * which implement the init, configure, start and finish steps and report through that callback.
 */
package com.neusoft.gopaync.base.lbs.core;

import android.content.Context;

/**
 * LocationProvider
 * 
 */
public abstract class LocationProvider {

	protected Context context;
	protected LocationCallback listener;

	public LocationProvider(Context context, LocationCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	public abstract void initLocation();

	public abstract void configLocation(boolean isHighAccuracy,
			int timeDuration, int distanceFilter);

	public abstract void startLocation();

	public abstract void finishLocation();
}
