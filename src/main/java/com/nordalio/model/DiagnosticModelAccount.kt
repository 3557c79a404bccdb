package com.nordalio.model

import com.nordalio.data.AccountEditData
import com.nordalio.data.ContractDuration
import com.nordalio.data.ContractPriceData
import com.nordalio.data.InvoicesData
import com.nordalio.data.LoginData
import com.nordalio.data.PersonListData
import com.nordalio.database.AccountEntity
import com.nordalio.database.InvoiceEntity
import com.nordalio.database.LoginEntity
import com.nordalio.platform
import com.nordalio.ui.Screen
import org.jetbrains.compose.resources.StringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.contract_month
import nordalio.composeapp.generated.resources.contract_year
import nordalio.composeapp.generated.resources.loading

/**
 * Runs a job of the account screens with the wait dialog shown; a failure (for example the
 * backend's error) is shown as the message.
 */
private fun DiagnosticModel.runAccountJob(job: suspend () -> Unit) {
    _state.value = _state.value.copy(message = null, loading = Res.string.loading)
    launchCatching {
        try {
            job()
        } finally {
            _state.value = _state.value.copy(loading = null)
        }
    }
}

/**
 * Shows the account, user and persons of a new login and leaves the form.
 */
private suspend fun DiagnosticModel.useLogin(login: LoginEntity) {
    _state.value = _state.value.copy(
        login = login, account = repository.getAccount(login), user = repository.getUser(login),
        loginEdit = LoginData(), accountEdit = AccountEditData(), invoices = InvoicesData(),
        persons = PersonListData()
    )
    if (isTestAccount()) getSimulators()
    loadPersons("")
    navController.navigateUp()
}

// Login and password
private fun DiagnosticModel.setLoginEdit(edit: LoginData) {
    _state.value = _state.value.copy(loginEdit = edit)
}

fun DiagnosticModel.setLoginEmail(email: String) = setLoginEdit(_state.value.loginEdit.copy(email = email))

fun DiagnosticModel.setLoginPassword(password: String) =
    setLoginEdit(_state.value.loginEdit.copy(password = password))

fun DiagnosticModel.setPasswordVisible(visible: Boolean) =
    setLoginEdit(_state.value.loginEdit.copy(visible = visible))

fun DiagnosticModel.setNewPassword(password: String) =
    setLoginEdit(_state.value.loginEdit.copy(newPassword = password))

fun DiagnosticModel.setPasswordCode(code: String) = setLoginEdit(_state.value.loginEdit.copy(code = code))

/**
 * Logs in with the e-mail and password of the form ("test"/"test" switches to the test account).
 */
fun DiagnosticModel.doLogin() {
    val edit = _state.value.loginEdit
    runAccountJob {
        repository.runLogin(edit.email, edit.password, _state.value.client.id)?.let { useLogin(it) }
    }
}

/**
 * Sets the new password of the current user; the login comes back with the new token.
 */
fun DiagnosticModel.doChangePassword() {
    val password = _state.value.loginEdit.newPassword
    runAccountJob {
        val login = repository.changePassword(password, _state.value.login, getCredentials())
        _state.value = _state.value.copy(login = login, loginEdit = LoginData())
        navController.navigateUp()
    }
}

/**
 * Asks the backend to mail a code for a new password to the e-mail of the form.
 */
fun DiagnosticModel.requestChangePassword() {
    val email = _state.value.loginEdit.email
    runAccountJob { repository.requestPassword(email, getCredentials()) }
}

/**
 * Sets the new password with the mailed code, then returns to the login form filled with it.
 */
fun DiagnosticModel.handlePasswordLost() {
    val edit = _state.value.loginEdit
    runAccountJob {
        repository.resetPassword(edit, getCredentials())
        setLoginEdit(LoginData(email = edit.email, password = edit.newPassword))
        navController.navigateUp()
    }
}

// Account
/**
 * The edited fields on the given account; empty optional fields are stored as null.
 */
private fun AccountEditData.applyTo(account: AccountEntity) = account.copy(
    name = name, email = email, vatid = vatid.ifEmpty { null }, taxnumber = taxnumber.ifEmpty { null },
    phone = phone.ifEmpty { null }, address = address.ifEmpty { null }, homepage = homepage.ifEmpty { null }
)

private fun DiagnosticModel.setAccountEdit(edit: AccountEditData) {
    _state.value = _state.value.copy(accountEdit = edit)
}

fun DiagnosticModel.setAccountName(text: String) = setAccountEdit(_state.value.accountEdit.copy(name = text))

fun DiagnosticModel.setAccountEmail(text: String) = setAccountEdit(_state.value.accountEdit.copy(email = text))

fun DiagnosticModel.setAccountVatId(text: String) = setAccountEdit(_state.value.accountEdit.copy(vatid = text))

fun DiagnosticModel.setAccountTaxnumber(text: String) =
    setAccountEdit(_state.value.accountEdit.copy(taxnumber = text))

fun DiagnosticModel.setAccountPhone(text: String) = setAccountEdit(_state.value.accountEdit.copy(phone = text))

fun DiagnosticModel.setAccountAddress(text: String) = setAccountEdit(_state.value.accountEdit.copy(address = text))

fun DiagnosticModel.setAccountHomepage(text: String) =
    setAccountEdit(_state.value.accountEdit.copy(homepage = text))

/**
 * VAT id and tax number are asked for by the country of the account.
 */
val DiagnosticModel.isDECountry: Boolean
    get() = LocaleHelper.isDECountry(_state.value.account.country)

val DiagnosticModel.isEUCountry: Boolean
    get() = LocaleHelper.isEUCountry(_state.value.account.country)

fun DiagnosticModel.hasNoInternetAccess(): Boolean = internetHandler.hasNoInternetAccess()

fun DiagnosticModel.startEditAccount() {
    val a = _state.value.account
    _state.value = _state.value.copy(
        message = null,
        accountEdit = AccountEditData(a.name, a.email, a.vatid ?: "", a.taxnumber ?: "", a.phone ?: "",
            a.address ?: "", a.homepage ?: "")
    )
    navController.navigate(Screen.EditAccount.name)
}

fun DiagnosticModel.saveAccount() {
    val account = _state.value.accountEdit.applyTo(_state.value.account)
    runAccountJob {
        val saved = repository.saveAccount(account, _state.value.settings.directUpload, getCredentials())
        _state.value = _state.value.copy(account = saved)
        navController.navigateUp()
    }
}

/**
 * Registers a new account (country of this device) with the chosen contract; the backend answers
 * with account, user, token and the invoice, and the new account is logged in.
 */
fun DiagnosticModel.registerAccount() {
    val account = _state.value.accountEdit.applyTo(AccountEntity(country = LocaleHelper.countryCode))
    val password = _state.value.loginEdit.newPassword
    runAccountJob {
        useLogin(repository.registerAccount(account, password, _state.value.extendContract, getCredentials()))
    }
}

/**
 * Synchronizes with the backend, round after round while it has more to send; then the account
 * (with the time and result of the synchronization) and the persons are read again.
 */
fun DiagnosticModel.startSynchronize() {
    _state.value = _state.value.copy(synchronizing = true, message = null)
    launchCatching {
        try {
            do {
                val more = repository.synchronize(getCredentials())
            } while (more)
            _state.value = _state.value.copy(account = repository.getAccount(_state.value.login))
            loadPersons(_state.value.persons.text)
        } finally {
            _state.value = _state.value.copy(synchronizing = false)
        }
    }
}

// Contract and invoices
fun DiagnosticModel.setContractPriceData(contract: ContractPriceData) {
    _state.value = _state.value.copy(extendContract = contract)
}

/**
 * The price of a contract duration in hundredths; 0 when none is known.
 */
fun DiagnosticModel.getPriceForDuration(duration: String): Int =
    _state.value.prices.firstOrNull { it.duration == duration }?.price ?: 0

fun DiagnosticModel.getDurationStringResource(duration: String): StringResource =
    if (duration == ContractDuration.YEAR.duration) Res.string.contract_year else Res.string.contract_month

/**
 * Orders the chosen contract duration; the invoice it records is shown in the invoice list, which
 * takes the extend screen's place.
 */
fun DiagnosticModel.extendContract() {
    val contract = _state.value.extendContract
    runAccountJob {
        repository.extendContract(contract, getCredentials())
        openInvoices(replaceExtendContract = true)
    }
}

private suspend fun DiagnosticModel.openInvoices(replaceExtendContract: Boolean = false) {
    _state.value = _state.value.copy(invoices = InvoicesData(repository.getInvoices(_state.value.login.accountid)))
    navController.navigate(Screen.Invoices.name) {
        if (replaceExtendContract) popUpTo(Screen.ExtendContract.name) { inclusive = true }
        launchSingleTop = true
    }
}

fun DiagnosticModel.showInvoices() = runAccountJob { openInvoices() }

fun DiagnosticModel.showInvoiceDetails(invoice: InvoiceEntity) {
    _state.value = _state.value.copy(invoices = _state.value.invoices.copy(details = invoice))
    navController.navigate(Screen.InvoiceDetail.name)
}

fun DiagnosticModel.formatInvoiceNumber(invoice: InvoiceEntity): String = "${invoice.year}-${invoice.number}"

/**
 * price in hundredths.
 */
fun DiagnosticModel.formatPrice(price: Int): String = platform.formatPrice(price)
