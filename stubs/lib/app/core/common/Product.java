// Stand-in for the library's billing product (lib.app.core.common.Product): a store product the billing connection
// reports, known by its SKU.
package lib.app.core.common;

public class Product {

    private final String productId;

    public Product(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
