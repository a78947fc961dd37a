package com.ixmelor.android.util;

/**
 * 断言类
 */
public abstract class Assert {
	/**
	 * Assert that an object is not <code>null</code>, throwing
	 * <code>IllegalArgumentException</code> otherwise.
	 * @param object the object to check
	 */
	public static void notNull(Object object) {
		// Every failure in this class throws IllegalArgumentException and runs whether or not JVM
		// assertions are enabled.
		Assert.notNull(object, "[Assertion failed] - this argument is required; it must not be null");
	}
	/**
	 * Assert that an object is not <code>null</code>, throwing
	 * <code>IllegalArgumentException</code> otherwise.
	 * @param object the object to check
	 * @param message the exception message to use if the assertion fails
	 */
	public static void notNull(Object object,String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
	
	/**
	 * Assert that the given String is not empty; that is,
	 * it must not be <code>null</code> and not the empty String.
	 * @param text the String to check
	 */
	public static void notEmpty(String text){
		if (StringUtils.hasText(text)){
			return;
		}
		notEmpty(text, "[Assert failed] - this arguments is required; it must not empty");
	}
	
	public static void notEmpty(String text,String message){
		// Null and empty text both fail, as does any text StringUtils.hasText rejects.
		if (!StringUtils.hasText(text)) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void isTrue(boolean expression){
		isTrue(expression, "[Assert failed] - this expression must be true");
	}

	public static void isTrue(boolean expression,String message){
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}
	
}
