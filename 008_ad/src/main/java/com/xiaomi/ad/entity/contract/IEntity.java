package com.xiaomi.ad.entity.contract;

/**
 * Marks an ad entity.
 */
public interface IEntity {
}
