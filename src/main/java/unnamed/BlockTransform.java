package unnamed;

/** One step that transforms a block. */
interface BlockTransform {
    void transform(byte[] input, byte[] output);
}
