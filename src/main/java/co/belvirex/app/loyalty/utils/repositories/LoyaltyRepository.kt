/*
 * Holds loyalty points and reward flags as process-wide LiveData; checkRedemption works out
 * whether a reward can be applied from the points balance alone.
 */
package co.belvirex.app.loyalty.utils.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

interface LoyaltyRepositoryInterface {
    val pointsBalanceLiveData: LiveData<Int>
    val canRedeemRewardsLiveData: LiveData<Boolean>
    val hasRewardToApplyLiveData: MutableLiveData<Boolean>
    fun checkRedemption()
}

object LoyaltyRepository : LoyaltyRepositoryInterface {
    override val pointsBalanceLiveData = MutableLiveData<Int>()
    override val canRedeemRewardsLiveData = MutableLiveData<Boolean>()
    override val hasRewardToApplyLiveData = MutableLiveData<Boolean>()

    override fun checkRedemption() {
        // An unset balance counts as 0, so 120 points gives true and null or 0 gives false.
        hasRewardToApplyLiveData.value = (pointsBalanceLiveData.value ?: 0) > 0
    }
}
