/*
 * Common supertype of the result models a presenter hands to its view.
 */
package com.i7391.i7391App.model;

public class BaseModel {
}
