/*
 * Exposes a nullable message about a removed free gift as read-only LiveData over a process-wide
 * mutable holder, which starts with no value.
 */
package co.belvirex.app.utils.repositories.freegift

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

interface FreeGiftRepositoryInterface {
    val freeGiftRemovedMessageLiveData: LiveData<String?>
}

object FreeGiftRepository : FreeGiftRepositoryInterface {
    override val freeGiftRemovedMessageLiveData = MutableLiveData<String?>()
}
