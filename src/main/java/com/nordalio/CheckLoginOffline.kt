package com.nordalio

import com.nordalio.data.LoginStatus
import com.nordalio.database.LoginEntity

//an expired cached login falls back to the test account and needs a password login
internal suspend fun Repository.checkLoginOfflineIo(loginToCheck: LoginEntity): LoginEntity {
    var login = loginToCheck
    // An unexpired login is returned as is, with no database write.
    if(!isExpiredLogin(login)) return login

    login = initTestAccount(login)
    // Integer division gives whole days, e.g. 200000 seconds gives 2.
    val daysSinceLastCheck = (currentTimeSec - login.lastCheckSuccess) / 60 / 60 / 24
    login = login.copy(checkStatus = LoginStatus.NeedPwLogin.value,
        checkError = "outdated last check > $daysSinceLastCheck days")
    database.accountDao.insertLogin(login)
    return login
}
