package com.galtefen.vdoc.sdk.modules;

public interface IBaseLibraryModule extends IModule {

	/** how often a subscriber of a library is told of its changes */
	public enum SubscriptionFrequency {
		DAILY(1), WEEKLY(2), MONTHLY(3);

		private final int value;

		SubscriptionFrequency(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static SubscriptionFrequency fromValue(int value) {
			for (SubscriptionFrequency frequency : values()) {
				if (frequency.value == value) {
					return frequency;
				}
			}
			return null;
		}
	}
}
