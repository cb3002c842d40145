/*
 * Declares a class with no fields or methods.
 */
package com.xiaomi.ad.common.pojo;

public class EmptyPojo {}
