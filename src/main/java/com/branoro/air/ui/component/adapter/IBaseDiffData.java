/*
 * List item contract: an identity string, plus a Bundle of changes measured against an older item.
 */
package com.branoro.air.ui.component.adapter;

import android.os.Bundle;

import java.io.Serializable;

public interface IBaseDiffData extends Serializable {
    String getItemSameId();
    Bundle getChangePayload(IBaseDiffData old);
}
