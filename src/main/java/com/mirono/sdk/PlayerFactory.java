/*
 * Maps the configured OEM name to an enum value and returns a player for it; every type yields a
 * StandardPlayer.
 */
package com.mirono.sdk;

import android.text.TextUtils;

import com.mirono.sdk.player.Player;
import com.mirono.sdk.standard.StandardPlayer;
import com.mirono.tvutils.Logger;

class PlayerFactory {
	private static OemType currentOemType = OemType.Standard;

	
	private static enum OemType {
		TCL, Hisense, Standard, B2B ,HljPlayBack;

		/**
		 * valueOf needs the exact constant name, so "tcl" throws, is logged and falls back to
		 * Standard, as does an empty or null name.
		 */
		public static OemType fromName(String oemName) {
			OemType oemType = Standard;

			if (TextUtils.isEmpty(oemName)) {
				oemType = Standard;
			} else {
				try {
					oemType = OemType.valueOf(oemName);
				} catch (Exception e) {
					Logger.log("Config OemType getOemType Error:\n"
							+ e.getMessage());
					oemType = Standard;
				}
			}

			return oemType;
		}
	}

	public static Player createPlayer(String oemType) {
		currentOemType = OemType.fromName(oemType);
		Player pl = null;
		switch (currentOemType) {
		case B2B:
			pl = new StandardPlayer();
			break;
		default:
			pl = new StandardPlayer();
			break;
		}
		return pl;
	}
}
