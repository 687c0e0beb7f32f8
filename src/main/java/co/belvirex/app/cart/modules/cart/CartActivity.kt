/*
 * Cart screen that binds CartViewModel's LiveData to views and sends button taps back to it.
 * Discount, gift card and checkout errors all write to one message view, so the latest error
 * replaces the one before it. Back presses go through the view model, which answers with
 * onBackPressedLiveEvent to finish. finish tells the view model the cart closed before the
 * activity closes.
 */
package co.belvirex.app.cart.modules.cart

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import co.belvirex.app.R

class CartActivity : ComponentActivity() {
    /**
     * Lazy so the provider is built only once the activity exists; the provider hands back the
     * same view model across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this)[CartViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        val message = requireViewById<TextView>(R.id.message)
        viewModel.finalSubtotalLiveData.observe(this, requireViewById<TextView>(R.id.final_subtotal)::setText)
        viewModel.discountErrorLiveData.observe(this, message::setText)
        viewModel.giftCardErrorLiveData.observe(this, message::setText)
        // Checkout errors arrive as string resource ids, and a null id clears the message.
        viewModel.checkoutCreationErrorLiveData.observe(this) { message.text = it?.let(::getString) }
        // The throttle flag goes straight back into the view model, so its reaction runs only
        // while this screen is started.
        viewModel.isCheckoutBeingThrottledLiveData.observe(this, viewModel::onCheckoutBeingThrottledChanged)
        viewModel.onBackPressedLiveEvent.observe(this) { finish() }
        onClick(R.id.apply_discount) { viewModel.applyDiscount(text(R.id.discount_code)) }
        onClick(R.id.apply_gift_card) { viewModel.applyGiftCard(text(R.id.gift_card)) }
        onClick(R.id.checkout) { viewModel.checkout() }
        // Called after every observer is attached, so nothing the sync emits is missed.
        viewModel.syncCart()
    }

    private fun onClick(id: Int, action: () -> Unit) = requireViewById<View>(id).setOnClickListener { action() }

    private fun text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * super is not called, so back never closes the screen directly; the view model decides
     * through onBackPressedLiveEvent.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = viewModel.onBackPressed()

    override fun finish() {
        // Runs before super.finish on every close path, which logs the cart_closed event.
        viewModel.cartClosed()
        super.finish()
    }
}
