/*
 * Calls the native devspec data source directly. It builds spec handles from parsed HARDVERSION
 * and SPECS replies, then reads their validity, traits and main version and checks requirement
 * strings against them. The second test passes a handle through FilterXmlElementsUseCase, which
 * combines the device's traits with a user spec to give each status item and settings group a
 * visibility and an access level. Handles are native resources: a destroyed handle throws when
 * used again.
 */
package com.velmevo.configurator.device

import com.velmevo.configurator.data.repositoryImpl.deviceSpecs.DevSpecNativeDataSourceImpl
import com.velmevo.configurator.domain.models.AccessLevel
import com.velmevo.configurator.domain.models.AllScreens
import com.velmevo.configurator.domain.models.DevSpecParams
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.models.SettingsCommand
import com.velmevo.configurator.domain.models.SettingsGroup
import com.velmevo.configurator.domain.models.SettingsParam
import com.velmevo.configurator.domain.models.StatusItem
import com.velmevo.configurator.domain.repositoryImpl.DevSpecParamsParserImpl
import com.velmevo.configurator.domain.repositoryImpl.DeviceInfoParserImpl
import com.velmevo.configurator.domain.usecase.deviceSpecs.CheckRequirementsUseCase
import com.velmevo.configurator.domain.usecase.deviceSpecs.CheckUserSpecAccessUseCase
import com.velmevo.configurator.domain.usecase.xml.FilterXmlElementsUseCase
import com.velmevo.configurator.testing.AppTestRunner
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Device traits from the native devspec library, the reqs grammar and the filter of the XML config. */
@RunWith(AppTestRunner::class)
class DevSpecFilterTest {

    /**
     * One native data source serves both tests; the handles made from it are freed with destroy.
     */
    private val native = DevSpecNativeDataSourceImpl()

    /**
     * Starts from an all-null DeviceInfo, fills it from the hardware version reply, then from the
     * specs reply.
     */
    private fun info(hard: String, specs: String): DeviceInfo {
        val p = DeviceInfoParserImpl()
        var i = DeviceInfo(null, null, null, null, null, null, null, null, null)
        i = p.parseHardVersion(hard, i)
        return p.parseSpecs(specs, i)
    }

    @Test
    fun traitsAndRequirements() {
        // Main spec 0x3F (bits 0-5) and shield spec 0x40 (bit 6): joined.
        val h = native.createDeviceSpec(DevSpecParamsParserImpl().parseSpec(info("HARDVERSION=1297,3587", "SPECS:1297(1:3F:2:40);X")))
        assertTrue(native.isValid(h))
        assertArrayEquals(arrayOf("gnss", "outs", "ble", "wifi", "rs232", "rs485", "can"), native.getTraitsList(h))
        assertEquals("1", native.getMainVersion(h))
        assertTrue(native.checkRequirements(h, "can+gnss"))
        assertFalse(native.checkRequirements(h, "can+!wifi"))
        // The groups evaluate as follows: "can+!wifi" fails because wifi is present, "1wire" fails
        // because it is absent, and "gnss+!archive" passes, so the whole string passes.
        assertTrue(native.checkRequirements(h, "can+!wifi  1wire gnss+!archive"))
        // can is present, so its negation fails.
        assertFalse(native.checkRequirements(h, "!can"))
        // A blank string passes, just as an empty one does.
        assertTrue(native.checkRequirements(h, " "))

        // A legacy spec (one hex number) is valid when its name matches the boot generation.
        val legacy = DevSpecParamsParserImpl().parseSpec(info("HARDVERSION=1297,12291", "SPECS:1297(104);X"))
        // parseSpec marks the single-number form as legacy.
        assertTrue(legacy.legacy)
        val l = native.createDeviceSpec(legacy)
        assertTrue(native.isValid(l))
        assertArrayEquals(arrayOf("ble", "archive"), native.getTraitsList(l))

        // Out of range: not valid, no traits (the device is not recognised).
        val bad = native.createDeviceSpec(DevSpecParams(0, 0x1000, 1, BigInteger.ONE, 0, BigInteger.ZERO))
        assertFalse(native.isValid(bad))
        assertEquals(0, native.getTraitsList(bad).size)
        // Destroying frees the handle; any later call with it throws IllegalStateException, as the
        // next line checks.
        native.destroy(bad)
        assertThrows(IllegalStateException::class.java) { native.isValid(bad) }
    }

    @Test
    fun filterHidesByTraitsAndLimitsByUserSpec() = runBlocking {
        // Spec 1:3F:0:0 has the same main traits but no shield, so can is absent.
        val h = native.createDeviceSpec(DevSpecParamsParserImpl().parseSpec(info("HARDVERSION=1297,3587", "SPECS:1297(1:3F:0:0);X")))
        fun item(id: String, reqs: String) = StatusItem(id, id, "int", 8, "0", reqs, null)
        fun param(reqs: String) = SettingsParam("p", "int", null, reqs)
        // Status items 01 to 05 cover, in order: no reqs, a present trait, a trait the user spec
        // limits, an absent trait, and an expression whose groups both fail.
        val screens = AllScreens(
            statusPage = listOf(item("01", ""), item("02", "gnss"), item("03", "ble"), item("04", "can"), item("05", "can gnss+!ble")),
            diagnosticPage = emptyList(),
            settingsPage = listOf(
                SettingsGroup("Main", listOf(
                    SettingsCommand("A", listOf(param("gnss")), ""),
                    SettingsCommand("B", listOf(param("ble")), ""),
                    SettingsCommand("C", listOf(param("")), "can"),
                ), ""),
                SettingsGroup("CAN", listOf(SettingsCommand("D", emptyList(), "")), "can"),
            ),
        )
        // USERSPEC allows gnss only.
        val filter = FilterXmlElementsUseCase(CheckRequirementsUseCase(native), CheckUserSpecAccessUseCase())
        val config = filter(screens, h, "000000000000001")

        // Items 01 and 02 are fully open. Item 03 needs ble, which the device has but the user
        // spec does not allow, so it is read-only. Items 04 and 05 fail their reqs and are hidden.
        assertEquals(
            listOf(AccessLevel.FULL, AccessLevel.FULL, AccessLevel.READ_ONLY, AccessLevel.HIDDEN, AccessLevel.HIDDEN),
            config.statusPage.map { it.accessLevel },
        )
        assertEquals(listOf(true, true, true, false, false), config.statusPage.map { it.isVisible })
        // The CAN group fails its reqs and is dropped from the list, not just hidden.
        assertEquals(listOf("Main"), config.settingsPage.map { it.element.name })
        // Command C is dropped because of its own reqs, can, even though its param has none.
        assertEquals(listOf("A", "B"), config.settingsPage[0].element.commands.map { it.name })
        // Main as a whole comes out read-only, even though command A is fully allowed.
        assertEquals(AccessLevel.READ_ONLY, config.settingsPage[0].accessLevel)
        native.destroy(h)
    }
}
