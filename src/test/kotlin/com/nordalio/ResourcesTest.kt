package com.nordalio

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.battery_3
import nordalio.composeapp.generated.resources.pay_open_amount
import org.jetbrains.compose.resources.decodeToImageVector
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import kotlin.test.Test
import kotlin.test.assertEquals

class ResourcesTest {
    @Test
    fun stringResolvesWithItsArguments() = runBlocking {
        assertEquals(
            "Please pay the open amount of 69.00 € for invoice R-7.",
            getString(Res.string.pay_open_amount, "69.00 €", "R-7")
        )
    }

    @Test
    fun vectorDrawableLoadsFromClassPath() = runBlocking {
        val bytes = getDrawableResourceBytes(getSystemResourceEnvironment(), Res.drawable.battery_3)
        assertEquals(24.dp, bytes.decodeToImageVector(Density(1f)).defaultWidth)
    }
}
