/*
 * Empty model type with no fields or methods of its own.
 */
package com.i7391.i7391App.model;

public class SearchModel {
}
