/*
 * Defines the fixed set of navigable screens, each paired with a compose resource string used as
 * its title. A screen's title is read through the title property, so the enum holds only a
 * resource reference and text is resolved wherever that resource is looked up.
 */
package com.nordalio.ui

import org.jetbrains.compose.resources.StringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.account_data
import nordalio.composeapp.generated.resources.account_detail
import nordalio.composeapp.generated.resources.add_curve
import nordalio.composeapp.generated.resources.diagnostic
import nordalio.composeapp.generated.resources.extend_contract
import nordalio.composeapp.generated.resources.invoice_detail
import nordalio.composeapp.generated.resources.invoices
import nordalio.composeapp.generated.resources.last_error
import nordalio.composeapp.generated.resources.load_diagram
import nordalio.composeapp.generated.resources.load_levels
import nordalio.composeapp.generated.resources.login
import nordalio.composeapp.generated.resources.logentry
import nordalio.composeapp.generated.resources.logfile
import nordalio.composeapp.generated.resources.person_data
import nordalio.composeapp.generated.resources.person_detail
import nordalio.composeapp.generated.resources.persons
import nordalio.composeapp.generated.resources.ranges
import nordalio.composeapp.generated.resources.register_account
import nordalio.composeapp.generated.resources.sensors
import nordalio.composeapp.generated.resources.sensors_edit
import nordalio.composeapp.generated.resources.settings
import nordalio.composeapp.generated.resources.user_change_pw
import nordalio.composeapp.generated.resources.user_detail
import nordalio.composeapp.generated.resources.user_forgot_pw

/**
 * The suppression only silences the IDE spell checker for the identifiers below and has no effect
 * at runtime.
 */
@Suppress("SpellCheckingInspection")
enum class Screen(val title: StringResource) {
    /**
     * Declaration order fixes each entry's ordinal and the order of entries, so inserting or
     * reordering entries changes those values for any code that stores or compares them.
     */
    Login(Res.string.login),
    AccountDetail(Res.string.account_detail),
    EditAccount(Res.string.account_data),
    Persons(Res.string.persons),
    PersonDetail(Res.string.person_detail),
    EditPerson(Res.string.person_data),
    /**
     * The constant name and its resource key need not match: this entry takes its title from the
     * diagnostic string, not a diagram string.
     */
    Diagram(Res.string.diagnostic),
    LoadDiagram(Res.string.load_diagram),
    AddLoadCurve(Res.string.add_curve),
    Ranges(Res.string.ranges),
    Sensors(Res.string.sensors),
    EditSensor(Res.string.sensors_edit),
    Settings(Res.string.settings),
    LoadLevels(Res.string.load_levels),
    LastError(Res.string.last_error),
    Logfile(Res.string.logfile),
    LogEntry(Res.string.logentry),
    UserDetail(Res.string.user_detail),
    UserChangePw(Res.string.user_change_pw),
    UserForgotPw(Res.string.user_forgot_pw),
    Invoices(Res.string.invoices),
    InvoiceDetail(Res.string.invoice_detail),
    ExtendContract(Res.string.extend_contract),
    RegisterAccount(Res.string.register_account)
    /**
     * The semicolon closes the entry list; no members follow it, so the enum body holds only the
     * entries.
     */
    ;
}
