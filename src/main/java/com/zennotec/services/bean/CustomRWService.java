/*
 * Holds a service UUID plus optional read and write characteristic UUIDs. Each is parsed once from
 * a string in the constructor and exposed only through getters, with no setters.
 */
package com.zennotec.services.bean;

import android.support.annotation.NonNull;

import java.util.UUID;

public class CustomRWService {
    private UUID serviceUUID;
    private UUID readCharaUUID;
    private UUID writeCharaUUID;

    /**
     * The second argument becomes the read characteristic and the third the write one. Null or
     * empty text leaves that UUID null, and malformed text makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public CustomRWService(@NonNull String uuid, String sChar, String rChar) {
        this.serviceUUID = UUID.fromString(uuid);

        if (sChar == null || sChar.equals("")) {
            this.readCharaUUID = null;
        } else {
            this.readCharaUUID = UUID.fromString(sChar);
        }

        if (rChar == null || rChar.equals("")) {
            this.writeCharaUUID = null;
        } else {
            this.writeCharaUUID = UUID.fromString(rChar);
        }
    }

    public UUID getReadCharaUUID() {
        return readCharaUUID;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getWriteCharaUUID() {
        return writeCharaUUID;
    }
}
