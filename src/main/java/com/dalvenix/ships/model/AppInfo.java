/*
 * Holds the details of one app: package name, display name, install time, size text, source
 * directory and icon drawable. Each setter stores its value unchanged and each getter returns it.
 */
package com.dalvenix.ships.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
	private String appPackageName;
	private String appName;
	private long timeInstall;
	/**
	 * Size is kept as text rather than a number, so callers must format it before they store it.
	 */
	private String appSize;
	private String sourceDir;
	private Drawable appDrawable;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getTimeInstall() {
		return timeInstall;
	}

	public void setTimeInstall(long timeInstall) {
		this.timeInstall = timeInstall;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public Drawable getAppDrawable() {
		return appDrawable;
	}

	public void setAppDrawable(Drawable appDrawable) {
		this.appDrawable = appDrawable;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}
}
