/*
 * Holds login state in four LiveData pairs: each private mutable field can be written only inside
 * this view model, and observers such as the login screen see the read-only view.
 */
package com.solvenia.vv.ui.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 登录页ViewModel
 */
class LoginViewModel : ViewModel() {

    // 登录状态
    private val _loggedIn = MutableLiveData<Boolean?>()
    val loggedIn: LiveData<Boolean?> = _loggedIn

    // 脱敏手机号
    private val _phoneNumber = MutableLiveData<String?>()
    val phoneNumber: LiveData<String?> = _phoneNumber
    
    // 加载状态
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading
    
    // 错误信息
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    
}
