/*
 * One entry of the scavenger hunt list: either a child group (type 1, with name and image) or a
 * catalog item (type 0, with scancode value and scan timestamp).
 */
package app.scavenger;

class ScavengerItem {
    String id;
    /**
     * The manager sets 1 for group entries and 0 for catalog items.
     */
    int type;
    String name;
    String value;
    String imageUrl;
    String timestamp;

    /**
     * Leaves every field null and type 0; findScancodeItem uses it for a scancode with no match.
     */
    public ScavengerItem() {

    }

    public ScavengerItem(String id, int type, String name, String value, String imageUrl, String timestamp) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
    }
}
