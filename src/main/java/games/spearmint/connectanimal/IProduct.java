/*
 * Mutable holder for one catalogue entry parsed by GameActivity; index is the entry's 1-based
 * position in the products JSON array.
 */
package games.spearmint.connectanimal;

public class IProduct {
    public int index;
    public String sku;
    public String title;
    public boolean consumable;
    public String type;
    public double price;

    IProduct(int _index, String _sku, String _title, boolean _consumable, String _type, double _price) {
        index = _index;
        sku = _sku;
        title = _title;
        consumable = _consumable;
        type = _type;
        price = _price;
    }
}
