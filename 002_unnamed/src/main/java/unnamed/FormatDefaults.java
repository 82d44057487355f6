package unnamed;

/**
 * Makes the codecs of point-record layouts.
 */
public class FormatDefaults {

    /**
     * The codecs of the layouts, in their order, of the codec type: the records of each hold the layout's fields and,
     * when {@code sourceIdBytes} is above 0, a source id of that many bytes.
     *
     * @throws IllegalArgumentException if the codec type is not the octree codec, the one type the formats use
     */
    public static SizeProvider[] resolve(RecordList layout, int sourceIdBytes, Class<? extends SizeProvider> codecType,
            RecordList... more) {
        // Makes one codec for the first layout and one for each extra layout.
        SizeProvider[] codecs = new SizeProvider[1 + more.length];
        for (int i = 0; i < codecs.length; i++) {
            // Adds the source id to a new list built from the layout, not to the layout passed in.
            RecordList fields = new RecordList(i == 0 ? layout : more[i - 1]);
            // A byte count of 0 or less adds no source id field.
            if (sourceIdBytes > 0) {
                fields.add(new RecordItem(ItemKind3.SOURCE_ID, sourceIdBytes, FieldKind.UNSIGNED, Options.DEFAULT, null));
            }
            // A wrong type throws on the first layout, so no array is returned.
            if (codecType != OctreeV1Codec.class) {
                throw new IllegalArgumentException("cannot make a codec of " + codecType.getName());
            }
            codecs[i] = new OctreeV1Codec(fields);
        }
        return codecs;
    }
}
