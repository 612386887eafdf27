/*
 * A view type that adds nothing to BaseView.
 */
package com.ralvato.cardcar.ui.main.contract;

import com.ralvato.cardcar.base.BaseView;

public interface RefreshView extends BaseView {

}
