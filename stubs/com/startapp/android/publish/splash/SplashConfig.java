/*
 * Stand-in for StartApp's SplashConfig (an ad service, not rebuilt here): it keeps the chosen
 * theme and logo, which the splash stand-in never shows.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {

	public enum Theme {
		/**
		 * Only GLOOMY exists here; the library's Theme offers several more.
		 */
		GLOOMY
	}

	private Theme theme;
	private int logo;

	public SplashConfig setTheme(Theme theme) {
		this.theme = theme;
		return this;
	}

	public SplashConfig setLogo(int logo) {
		this.logo = logo;
		return this;
	}
}
