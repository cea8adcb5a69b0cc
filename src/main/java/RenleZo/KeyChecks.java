package RenleZo;

final class KeyChecks {
    private KeyChecks() {
    }

    // A key is revoked when a key revocation signature (type 0x20) directly follows its packet.
    static boolean isRevoked(PublicKeyPacket key) {
        byte[] data = key.getData();
        int[] next = RecordBase.readHeader(data, key.end);
        // The next packet must be a signature (tag 2) of version 4 whose type is 0x20.
        return next != null && next[0] == 2 && next[1] + 1 < data.length && data[next[1]] == 4 && data[next[1] + 1] == 0x20;
    }
}
