/*
 * Groups the app's fixed codes into enums. Each constant wraps the string sent to the server or
 * stored locally, and callers use getValue() rather than the enum name or its ordinal.
 */
package com.brinelia.config;

/**
 * App-wide constants. Each value is the string the server and the local tables use.
 */
public class Enum {

	/** Identity of a user within a class */
	public enum Identity {
		/**
		 * The codes are text, so an int such as UserClass.IDENTITY must be turned into a string
		 * before it is matched against getValue().
		 */
		PARENT("1"), TEACHER("2"), HEADMASTER("3");

		private String value;

		private Identity(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** Status of a user-class relation; ACTIVE and UNACTIVE also serve as on/off of settings */
	public enum Status {
		/**
		 * Codes follow declaration order, but nothing derives them from the ordinal: reordering
		 * the constants leaves the codes unchanged, while editing a string changes what is sent.
		 */
		ACTIVE("1"), UNACTIVE("2"), ERROR("3"), HADCHANGED("4");

		private String value;

		private Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** RESULT of a server reply */
	public enum ResponseResult {
		/**
		 * Only the success code is listed, so any other RESULT string matches no constant here.
		 */
		SUCCESS("1");

		private String value;

		private ResponseResult(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** Result of a verification-code request */
	public enum ValidPhoneEnum {
		SUCCESS("1");

		private String value;

		private ValidPhoneEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** Screen that started the version check */
	public enum VersionType {
		MAINSURFACE("1"), UPDATASURFACE("2");

		private String value;

		private VersionType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** What the user did about a new version */
	public enum VersionFlag {
		HADREMAIN("1"), HADUPDATA("2"), IGNORE("3");

		private String value;

		private VersionFlag(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** Type of a post */
	public enum PostType {
		OFFICIALACCOUNTCONTENT("2");

		private String value;

		private PostType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
