package com.nordalio.model

import com.nordalio.data.AccountEditData
import com.nordalio.data.AddCurveData
import com.nordalio.data.ChartData
import com.nordalio.data.ContractDuration
import com.nordalio.data.ContractPriceData
import com.nordalio.data.DiagramPositions
import com.nordalio.data.InvoicesData
import com.nordalio.data.LineValueEditData
import com.nordalio.data.LoadEditData
import com.nordalio.data.LoadLevelEditData
import com.nordalio.data.LogData
import com.nordalio.data.LoginData
import com.nordalio.data.Message
import com.nordalio.data.PersonEditData
import com.nordalio.data.PersonListData
import com.nordalio.data.SensorData
import com.nordalio.data.SettingsData
import com.nordalio.data.ThresholdEditData
import com.nordalio.database.AccountEntity
import com.nordalio.database.ClientEntity
import com.nordalio.database.LoadLevelEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.SensorEntity
import com.nordalio.database.TemplateEntity
import com.nordalio.database.ThresholdEntity
import com.nordalio.database.UserEntity
import org.jetbrains.compose.resources.StringResource

/**
 * Uygulamanın arayüz durumunu tutar.
 */
data class DiagnosticStatus(
    val loading: StringResource? = null,
    val synchronizing: Boolean = false,
    val message: Message? = null,
    val menuExpanded: Boolean = false,
    val client: ClientEntity = ClientEntity(""),
    val login: LoginEntity = LoginEntity(),
    val prices: List<ContractPriceData> = ContractDuration.entries.map { ContractPriceData(it.duration, 0) },
    val settings: SettingsData = SettingsData(),
    val user: UserEntity = UserEntity(),
    val account: AccountEntity = AccountEntity(),
    val accountEdit: AccountEditData = AccountEditData(),
    val loginEdit: LoginData = LoginData(),
    val persons: PersonListData = PersonListData(),
    val personEdit: PersonEditData = PersonEditData(),
    val addCurve: AddCurveData = AddCurveData(),
    val exception: Throwable? = null,
    val logs: LogData = LogData(),
    val sensors: List<SensorData> = listOf(),
    val simulators: List<SensorData> = listOf(),
    val searching: Boolean = false,
    val devices: List<SensorEntity> = listOf(),
    val editSensor: SensorEntity? = null,
    val sensorToRemove: SensorEntity? = null,
    val loadLevels: List<LoadLevelEntity> = listOf(),
    val loadLevelEdit: LoadLevelEditData? = null,
    val loadLevelToRemove: LoadLevelEntity? = null,
    val chart: ChartData = ChartData(),
    val measureRunning: Boolean = false,
    val askStopMeasure: Boolean = false,
    val typeEdit: LoadEditData? = null,
    val loadEdit: String? = null,
    val lineValueEdit: LineValueEditData? = null,
    val thresholdDropdownExpanded: Boolean = false,
    val thresholdEdit: ThresholdEditData? = null,
    val thresholdToRemove: ThresholdEntity? = null,
    val diagramPositions: DiagramPositions = DiagramPositions(),
    val loadPositions: DiagramPositions = DiagramPositions(),
    val templates: List<TemplateEntity> = listOf(),
    val invoices: InvoicesData = InvoicesData(),
    val extendContract: ContractPriceData = ContractPriceData(ContractDuration.MONTH.duration, 0)
)
