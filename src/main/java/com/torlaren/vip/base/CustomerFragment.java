/*
 * Empty abstract fragment base that adds nothing to BaseFragment.
 */
package com.torlaren.vip.base;

import com.torlaren.common.base.BaseFragment;

public abstract class CustomerFragment extends BaseFragment {

}
