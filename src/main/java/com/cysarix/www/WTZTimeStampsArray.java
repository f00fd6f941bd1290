/*
 * Declares a class with no fields or methods.
 */
package com.cysarix.www;

public class WTZTimeStampsArray {

}
