/*
 * Maps an index to a character through a swappable static table.
 */
package game;

public final class CharLookup {

    public static CharTable source = new BuiltinCharTable();

    public static char charAt(int index) {
        return source.getChar(index);
    }
}
