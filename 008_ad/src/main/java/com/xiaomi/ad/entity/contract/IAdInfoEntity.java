package com.xiaomi.ad.entity.contract;

/**
 * interface for ad info entity
 */
public interface IAdInfoEntity extends IGsonEntity {

    long getId();

    /**
     * The base class reads this value from the JSON key "ex".
     */
    String getAdPassBack();

}
