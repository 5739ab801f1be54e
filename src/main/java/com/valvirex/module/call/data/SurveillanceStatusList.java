/*
 * Wraps a list of surveillance statuses and replaces a null list with an immutable empty one, so
 * readers always get a list.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 远程看护状态列表
 *
 */
@Keep
public class SurveillanceStatusList {
    public final List<SurveillanceStatus> layoutList;

    /**
     * Shared instance around an immutable empty list.
     */
    public static final SurveillanceStatusList EMPTY = new SurveillanceStatusList(Collections.emptyList());

    public SurveillanceStatusList(List<SurveillanceStatus> list) {
        this.layoutList = (list == null ? Collections.emptyList() : list);
    }

    public int size() {
        return layoutList == null ? 0 : layoutList.size();
    }

    public boolean isEmpty() {
        return layoutList == null || layoutList.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SurveillanceStatusList) {
            SurveillanceStatusList other_ = (SurveillanceStatusList) o;
            // Uses element-wise, order-sensitive List equality, which relies on
            // SurveillanceStatus.equals.
            return Objects.equals(layoutList, other_.layoutList);
        }
        return false;
    }
}
