/*
 * The training screen needs no view commands beyond the shared loading-dialog pair.
 */
package com.galnelor.back.presentation.view.training

import com.galnelor.back.presentation.view.BaseMvpView

interface TrainingView : BaseMvpView
