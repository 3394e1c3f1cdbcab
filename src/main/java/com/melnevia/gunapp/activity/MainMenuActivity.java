package com.melnevia.gunapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.melnevia.gunapp.GunAppApplication;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.fragment.WeaponsPagerFragment;
import com.melnevia.gunapp.fragment.dialog.ExternalMemoryUnavailbleFragment;
import com.melnevia.gunapp.fragment.dialog.PurchaseWeaponFragment;
import com.melnevia.gunapp.util.FileSystemUtils;

import java.io.File;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

/**
 * Main menu that hosts the weapons pager and the unlock-all-kits button.
 */
public class MainMenuActivity extends SherlockFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
    	// This runs before the fragments are added. When storage is missing it shows a dialog but
    	// still builds the rest of the screen.
    	checkExternalMemory();
    	
    	initActionBar();
    	
    	weaponsPagerFragment = new WeaponsPagerFragment();
    	
    	// Set up fragments
    	FragmentManager fm = getSupportFragmentManager();
    	
    	// A re-created activity gets its pager fragment back from the saved state.
    	if (savedInstanceState == null) {
    		fm.beginTransaction()
				.add(R.id.weapons_container, weaponsPagerFragment)
				.commit();
    	}
    	
    	// The button stays visible unless the all-kits product appears as purchased.
    	if (!shouldShowUnlockAllKitsButton()) {
    		findViewById(R.id.unlockAllKitsButton).setVisibility(View.GONE);
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    
    private void initActionBar() {
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setCustomView(R.layout.action_bar);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
    	actionBar.setDisplayUseLogoEnabled(false);
    	actionBar.setDisplayShowHomeEnabled(false);
    }
    
    /**
     * Check if the external memory is available and create the path where
     * weapons get stored. If it's not available it shows a dialog Fragment to
     * tell the user the memory is not available
     */
	private void checkExternalMemory() {
		if (FileSystemUtils.isExternalMediaReady()) {
			GunAppApplication application = (GunAppApplication)getApplication();

			if (application == null)
				throw new ClassCastException(
						"The application object is not a GunAppApplication");
			checkAndCreateDirectory(application.getPathForContent());
		} else {
			ExternalMemoryUnavailbleFragment.show(getSupportFragmentManager());
		}
	}
	
    /**
     * Checks if the given path exists on the file system and if not try
     * to create it
     * @param dirName
     * @return true if the directory exists or was created correctly
     */
	public boolean checkAndCreateDirectory(String dirName){
        File new_dir = new File( dirName );
        // mkdirs also creates any missing parent directories. False means the path neither existed
        // nor could be made.
        return new_dir.exists() || new_dir.mkdirs();
    }
    
    public boolean shouldShowUnlockAllKitsButton() {
    	// An empty transaction list shows the button. Only a PURCHASED entry for the all-kits id
    	// hides it; any other state leaves it shown.
    	List<Transaction> transactionList = BillingController.getTransactions(this);
		
		for (Transaction transaction : transactionList) {
			if (transaction.purchaseState == Transaction.PurchaseState.PURCHASED && transaction.productId.equals("com.yourcompany.gunapp.allkits2"))
				return false;
		}
		return true;
    }
    
    public void unlockAllKitsButtonPressed(View v) {
    	// Show a dialog to unlock
        Bundle arguments = new Bundle();
      	// This product id must match the one checked in shouldShowUnlockAllKitsButton and in the
      	// adapter's lock check.
      	arguments.putString("com.lfagame.GunApp.PurchaseId", "com.yourcompany.gunapp.allkits2");
      	PurchaseWeaponFragment pwf = (PurchaseWeaponFragment) Fragment.instantiate(this, PurchaseWeaponFragment.class.getName(), arguments);
      	pwf.show(getSupportFragmentManager(), "PurchaseWeapon");
    }
    
    private WeaponsPagerFragment weaponsPagerFragment;
}
