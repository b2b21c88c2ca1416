/*
 * Callbacks for a resize by two growth values and for switches to landscape or portrait.
 */
package com.dalrator.sdk.tools.video;

public interface ScreenSwitchInterface {
	void screenSwitch(float growthWidth, float growthHeight);

	void screenLandSpace();

	void screenPortrait();
}
