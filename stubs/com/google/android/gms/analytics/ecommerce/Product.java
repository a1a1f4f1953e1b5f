// Stand-in for Google Analytics' com.google.android.gms.analytics.ecommerce.Product (not on Maven
// Central): its setters keep nothing.
package com.google.android.gms.analytics.ecommerce;

/**
 * Unlike Google Analytics' Product, no setter here keeps its value.
 */
public class Product {
    public Product setId(String id) {
        return this;
    }

    public Product setName(String name) {
        return this;
    }

    public Product setCategory(String category) {
        return this;
    }

    public Product setBrand(String brand) {
        return this;
    }

    public Product setVariant(String variant) {
        return this;
    }

    public Product setPosition(int position) {
        return this;
    }

    public Product setCustomDimension(int index, String value) {
        return this;
    }
}
