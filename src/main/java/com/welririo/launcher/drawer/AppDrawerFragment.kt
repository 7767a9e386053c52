/*
 * Shows the installed apps in a RecyclerView driven by AppDrawerController and lets the user jump
 * to an alphabet section with a letter scrollbar. Each update of viewModel.apps reloads the app
 * list into the controller and recolours the scrollbar. A picked letter is passed to the
 * activity-scoped ActionHandler rather than scrolled to directly, and the drawer scrolls when
 * actionListener is called with a letter. The view binding exists only between onCreateView and
 * onDestroyView, and viewModel must be set in onViewCreated before any observer or data load
 * touches it.
 */
package com.welririo.launcher.drawer

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.FragmentAppDrawerBinding
import com.dcmglobal.client.testing.R
import com.welririo.launcher.shared.ui.LauncherViewModel
import launcher.LauncherParams
import ui.ActionHandler
import ui.LauncherAction
import launcher.ui.AppClickListener

class AppDrawerFragment : InjectableAppDrawerFragment(), AppClickListener{
    /**
     * Scoped to the activity, so every fragment of that activity gets the same LauncherViewModel
     * instance.
     */
    private val actionHandler: ActionHandler by viewModels<LauncherViewModel>(ownerProducer = { requireActivity() })
    private lateinit var viewModel: AppDrawerViewModel
    private var binding: FragmentAppDrawerBinding? = null
    private val controller = AppDrawerController()
    
    /**
     * Registered with actionHandler in onCreateView and removed in onDestroyView, so it is never
     * left attached to a destroyed view.
     */
    private val actionListener: (Char) -> Unit = { letter ->
        scrollToSection(letter)
    }
    
    /**
     * Throws if read outside the view's lifetime, because onDestroyView sets binding back to null.
     */
    private val getBinding get() = binding!!
    private val getActionHandler get() = actionHandler


    private fun observeViewModel() {

        viewModel.apps.observe(viewLifecycleOwner) { params ->
            updateTextColor(params)
        }
        
        getBinding.letterScrollbar.onLetterSelected = { letter ->
            handleLetterSelected(letter)
        }

    }
    
    private fun updateTextColor(params: LauncherParams) {
        getBinding.letterScrollbar.setTextColor(params.textColor)
    }
    
    private fun handleLetterSelected(letter: Char) {
        getActionHandler.selectLetter(letter)
    }

    private fun updateData(isLandscape: Boolean, params: LauncherParams) {
        // Reloads the full app list from the context on every emission, then hands it to the
        // controller with this fragment as the click listener.
        val apps = viewModel.loadApps(requireContext())
        controller.setData(apps, this, params, isLandscape)
    }
    
    private fun scrollToSection(letter: Char) {
        val position = controller.getPositionForSection(letter)
        // Only a positive position scrolls, so a position of zero or below leaves the list where
        // it is.
        if (position > 0) {
            // The cast also holds in landscape, because GridLayoutManager extends
            // LinearLayoutManager.
            val layoutManager = getBinding.recyclerView.layoutManager as LinearLayoutManager
            // Puts the section's first item 100 px below the top of the list instead of flush
            // against it.
            layoutManager.scrollToPositionWithOffset(position, 100)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentAppDrawerBinding.inflate(inflater, container, false)
        getActionHandler.addListener(actionListener)
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getActionHandler.removeListener(actionListener)
        binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the observers below, since updateData and observeViewModel both read
        // viewModel.
        viewModel = ViewModelProvider(this).get(AppDrawerViewModel::class.java)
        
        getBinding.recyclerView.setController(controller)
        
        // Read once per view, so a later orientation change takes effect only when the view is
        // created again.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        
        viewModel.apps.observe(viewLifecycleOwner) { params ->
            updateData(isLandscape, params)
        }
        
        observeViewModel()
        
        // In landscape the list becomes a two-column grid, and the controller's span lookup
        // decides how many columns each item takes.
        if (isLandscape) {
            val layoutManager = GridLayoutManager(context, 2)
            controller.setSpanCount(2)
            layoutManager.setSpanSizeLookup(controller.spanSizeLookup)
            getBinding.recyclerView.layoutManager = layoutManager
        }
    }


    override fun onAppClick(action: LauncherAction) {
        when (action) {
            is LauncherAction.LaunchApp -> {
                // Returns null when the package has no launchable activity, which shows the toast
                // below instead.
                val intent = requireActivity().packageManager
                    .getLaunchIntentForPackage(action.packageName)
                if (intent != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.toast_app_launch_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
