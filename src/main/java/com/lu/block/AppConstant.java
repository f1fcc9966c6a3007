package com.lu.block;

public class AppConstant {

	public static class SETTING {
		// Set by the welcome screen's first resume; later resumes load the exit promotion.
		public static boolean isLoadExitPromotion = false;

		// Each switch is "on" or "off".
		public static String MARKET_SWITCH_GP = "on";
		public static String MORE_SWITCH_GP = "on";
		public static String REC_HOUSEAD_ON_EXIT_SWITCH_GP = "on";

		public static String REC_APP_PACKAGE_NAME_GP = "com.lu.block";
		public static String SELLER_NAME_GP = "lu";
		public static String SELLER_ID_SAMSUNG = "lu";
	}
}
