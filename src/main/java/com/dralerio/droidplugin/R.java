package com.dralerio.droidplugin;

public final class R {
	public static final class string {

		public static final int stub_name_activity = 0x7f080037;
		
		public static final int stub_name_service = 0x7f080039;
		
		public static final int stub_name_povider = 0x7f080038;

		public static final int service_name_plugin_manager_service = 0x7f080035;
	}
	
	public static final class drawable {
		public static final int plugin_activity_loading = 0x7f02008e; 
		public static final int plugin_activity_loading_bitmap = 0x7f02008f;
		
		public static final int loading = 0x7f02006c;
	}
	
	public static final class color {
		public static final int transparent = 0x7f0b0093; 
	}
	
	public static final class style {
		public static final int DroidPluginTheme = 0x7f0900ca; 
		public static final int DroidPluginThemeDialog = 0x7f0900cb; 
	}
}
