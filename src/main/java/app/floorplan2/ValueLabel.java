/*
 * Pairs a float value with the text label shown for it.
 */
package app.floorplan2;

public class ValueLabel {
    public String label;
    public float value;
    public ValueLabel(float v, String l) {
        value = v;
        label = l;
    }
}
