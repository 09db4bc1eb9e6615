/*
 * Binds EmptyContract's view to the base presenter without adding any requests or state.
 */
package com.taltero.app.presenter

import com.taltero.app.base.BasePresenter
import com.taltero.app.contract.EmptyContract

class EmptyPresenter : BasePresenter<EmptyContract.EmptyView>(), EmptyContract.Presenter {


}
