// Stand-in for the cocos2d-x engine's activity: no GL view and no native library, only what
// the game's Java side calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
	}

	public void exitGame() {
		finish();
	}
}
