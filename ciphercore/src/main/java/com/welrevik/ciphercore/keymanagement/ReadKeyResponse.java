/*
 * Holds the result of reading a key: the key entity and latest migration key copied from a ReadKey
 * response DTO, plus a status code and detail text, all readable and replaceable through getters
 * and setters.
 */
package com.welrevik.ciphercore.keymanagement;

public class ReadKeyResponse {
    private ReadKey.KeyEntity keyEntity;
    private int status;
    private String details;
    private ReadKey.KeyEntity latestKeyMigrate;

    public ReadKeyResponse(ReadKey.ReadKeyResponseDto rkrDto, int status, String details) {
        // A null DTO leaves both key fields null, so callers must check them even when a status is
        // set.
        if (rkrDto != null) {
            keyEntity = rkrDto.getKeyEntity();
            latestKeyMigrate = rkrDto.getLatestKeyMigrate();
        }
        this.status = status;
        this.details = details;
    }

    public ReadKey.KeyEntity getKeyEntity() {
        return keyEntity;
    }

    public void setKeyEntity(ReadKey.KeyEntity keyEntity) {
        this.keyEntity = keyEntity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public ReadKey.KeyEntity getLatestKeyMigrate() {
        return latestKeyMigrate;
    }

    public void setLatestKeyMigrate(ReadKey.KeyEntity latestKeyMigrate) {
        this.latestKeyMigrate = latestKeyMigrate;
    }
}
