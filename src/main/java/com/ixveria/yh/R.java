package com.ixveria.yh;

public final class R {

	private R() {
	}

	public static final class drawable {
		public static int icon = 0x7f070058;
		public static int smallicon = 0x7f0700f8;

		private drawable() {
		}
	}

	public static final class string {
		public static int app_name = 0x7f0c001f;

		private string() {
		}
	}

	public static final class style {
		public static int BaseUnityTheme = 0x7f0d00a3;
		public static int UnityThemeSelector = 0x7f0d0123;
		public static int UnityThemeSelector_Translucent = 0x7f0d0124;

		private style() {
		}
	}
}
