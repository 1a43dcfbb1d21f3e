package com.velmevo.configurator.domain.repository.deviceSpecs

import com.velmevo.configurator.domain.models.DevSpecParams

/**
 * Every handle returned by createDeviceSpec is released through destroy, and all other methods
 * take that handle. toString(handle) is an overload, so it does not replace Any.toString().
 */
interface DevSpecNativeDataSourceRepository {
    /**
     * Возвращает целочисленный идентификатор созданной спецификации.
     * Идентификатор используется для вызова всех нижеописанных методов.
     *
     * @param[params] экземпляр класса параметров устройства
     */
    fun createDeviceSpec(
        params: DevSpecParams
    ): Long

    /**
     * Освобождает нативный объект по переданному идентификатору.
     */
    fun destroy(handle: Long)

    /**
     * Главная версия модуля
     *
     * @param[handle] идентификатор спека
     */
    fun getMainVersion(handle: Long): String

    /**
     * Версия главного щита
     *
     * @param[handle] идентификатор спека
     */
    fun getShieldVersion(handle: Long): String

    /**
     * Проверка спека на валидность
     *
     * @param[handle] идентификатор спека
     */
    fun isValid(handle: Long): Boolean

    /**
     * Получает список строк, где каждая строка представляет название или идентификатор одного блока функций
     * устройства, связанного с переданным идентификатором handle.
     */
    fun getTraitsList(handle: Long): Array<String>

    /**
     * Проверяет, поддерживает ли блок функций с заданным идентификатором trait
     * спек устройства, связанного с переданным идентификатором handle.
     */
    fun checkTrait(handle: Long, trait: String): Boolean

    /**
     * Анализирует строку requirements, используя информацию из спека устройства handle,
     * и возвращает true, если все условия совпадают.
     */
    fun checkRequirements(handle: Long, requirements: String): Boolean

    /**
     * Дамп данных спека в читаемом виде
     */
    fun toString(handle: Long): String
}
