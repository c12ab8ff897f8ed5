package emoji;

import android.graphics.Typeface;

import flatbuffer.MetadataTable;

/**
 * An emoji font's typeface with its metadata list, and the characters each entry draws: entry i
 * is the pair at i * 2 of emojiCharArray.
 */
public final class MetadataRepo {

    public final Typeface typeface;
    public final MetadataTable metadataList;
    public final char[] emojiCharArray;

    public MetadataRepo(Typeface typeface, MetadataTable metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
        int count = metadataList.listLength();
        this.emojiCharArray = new char[count * 2];
        for (int i = 0; i < count; i++) {
            Character.toChars(new EmojiItem(this, i).getId(), emojiCharArray, i * 2);
        }
    }
}
