/*
 * Declares an empty public class with no fields or methods.
 */
package cn.com.sellato.core;

public class BeanUtils {
}
