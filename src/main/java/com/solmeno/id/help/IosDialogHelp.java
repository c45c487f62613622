/*
 * Builds and shows action-sheet dialogs from IosDialog, each holding SheetItems whose numeric ids
 * are passed to a click listener. Every show method creates a new IosDialog and stores it in
 * iosDialog, replacing any earlier one. It then adds the items, recolors them for two application
 * packages, attaches a listener, shows the dialog and returns it. The listeners either start a
 * device or timer screen with extras taken from room or from the chosen id, or pass the id to a
 * caller's AddCmdEvent.
 */
package com.solmeno.id.help;

import android.content.Context;
import android.content.Intent;

import com.solmeno.data.Room;
import com.solmeno.data.Timer.TimerCmdType;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.device.CreatDeviceActivity;
import com.solmeno.id.timer.EditTimerDetailActivity;
import com.solmeno.id2ui.am.R;
import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;
import com.zf.iosdialog.widget.IosDialog;
import com.zf.iosdialog.widget.IosDialog.SheetItemColor;

import java.util.ArrayList;

public class IosDialogHelp {
	
	private Context context;
	private IosDialog iosDialog;
	/**
	 * The room that the add-device screens act on; either its id or the whole object goes into the
	 * launched Intent.
	 */
	private Room room;
	
	
	public IosDialogHelp(Context context, Room room) {
		this.context = context;
		this.room=room;
	}
	
	/**
	 * Without a room, a new Room() is used, so the add-device actions carry that default room.
	 */
	public IosDialogHelp(Context context) {
		this.context = context;
		this.room=new Room();
	}

	/**
	 * Generic form: the caller supplies the items and listener, and no package-based colors are
	 * applied.
	 */
	public IosDialog showIosDialog(ArrayList<SheetItem> sheetItems,OnSheetMyItemClickListner listener) {
		iosDialog = new IosDialog(context);
  	  iosDialog.setSheetItems(sheetItems,listener);
  	  iosDialog.show();
  	  return iosDialog;
	}
	
	
	public IosDialog showAddDeviceDialog() {
		 iosDialog = new IosDialog(context);
   	 ArrayList<SheetItem> listSheetItems=new ArrayList<SheetItem>(); 
   	 listSheetItems.add(new SheetItem(context.getResources().getString(R.string.addDevice), 1));
   	 listSheetItems.add(new SheetItem(context.getResources().getString(R.string.addExistDevice), 2));
   	 // Two application packages get black or orange item and cancel text; any other package keeps
   	 // IosDialog's defaults.
   	 if("com.solmeno.id2ui.ssade".equals(context.getPackageName())){
				
    		 iosDialog.setItemColor(SheetItemColor.Black);
    		 iosDialog.setTxt_cancelColor(SheetItemColor.Black);
			}else if("com.solmeno.id2ui.blind".equals(context.getPackageName())){
				  iosDialog.setItemColor(SheetItemColor.Orange);
				  iosDialog.setTxt_cancelColor(SheetItemColor.Orange);
			}
   	 iosDialog.setSheetItems(listSheetItems,new OnSheetMyItemClickListner() {
  			
  			@Override
  			public void onClickItem(int which) {
  					// Ids match the items added above. 1 opens the create screen with only the
  					// room id, 2 opens the add-existing screen with the whole Room, and any other
  					// id does nothing.
  					switch (which) {
						case 1:
							Intent intent=new Intent(context, CreatDeviceActivity.class);
		   					intent.putExtra("DEVICE_ROOM_ID", room.getRoomId());
		   					context.startActivity(intent);
							break;
						case 2:
							intent=new Intent(context, AddDeviceActivity.class);
	   						intent.putExtra("ROOM", room);
	   						context.startActivity(intent);
							break;

						default:
							break;
					}
  			}
  		});
   	 
   	 iosDialog.show();
   	 return iosDialog;

	}
	
	
	/**
	 * The item ids are TimerCmdType values, so the chosen id goes into TIMER_TYPE unchanged and
	 * tells EditTimerDetailActivity which kind of timer to edit.
	 */
	public IosDialog showAddTimerDialog(){
		
		 iosDialog = new IosDialog(context);
   	 	ArrayList<SheetItem> listSheetItems=new ArrayList<SheetItem>(); 
   	 	listSheetItems.add(new SheetItem(context.getResources().getString(R.string.addDeviceTimer), TimerCmdType.SingleDevice.value()));
   	 	listSheetItems.add(new SheetItem(context.getResources().getString(R.string.addSceneTimer), TimerCmdType.SingleScene.value()));
   	 	if("com.solmeno.id2ui.ssade".equals(context.getPackageName())){
			
   		 iosDialog.setItemColor(SheetItemColor.Black);
   		 iosDialog.setTxt_cancelColor(SheetItemColor.Black);
		}else if("com.solmeno.id2ui.blind".equals(context.getPackageName())){
			  iosDialog.setItemColor(SheetItemColor.Orange);
			  iosDialog.setTxt_cancelColor(SheetItemColor.Orange);
		}
   	 	iosDialog.setSheetItems(listSheetItems,new OnSheetMyItemClickListner() {
 			
 			@Override
 			public void onClickItem(int which) {
 					
 					Intent intent = new Intent(context, EditTimerDetailActivity.class);
					intent.putExtra("TIMER_TYPE", which);
					context.startActivity(intent);
 					
 			}
 		});
   	 
   	 iosDialog.show();
   	 return iosDialog;
		
	}
	
	/**
	 * cmdEvent receives 1 for the open item and 2 for the close item; the anonymous listener
	 * captures it.
	 */
	public IosDialog showAddCmdDialog(final AddCmdEvent cmdEvent) {
		 iosDialog = new IosDialog(context);
  	 	ArrayList<SheetItem> listSheetItems=new ArrayList<SheetItem>(); 
  	 	listSheetItems.add(new SheetItem(context.getResources().getString(R.string.open), 1));
  	 	listSheetItems.add(new SheetItem(context.getResources().getString(R.string.close), 2));
  	 	if("com.solmeno.id2ui.ssade".equals(context.getPackageName())){
 			
   		 iosDialog.setItemColor(SheetItemColor.Black);
   		 iosDialog.setTxt_cancelColor(SheetItemColor.Black);
		}else if("com.solmeno.id2ui.blind".equals(context.getPackageName())){
			  iosDialog.setItemColor(SheetItemColor.Orange);
			  iosDialog.setTxt_cancelColor(SheetItemColor.Orange);
		}
  	 	iosDialog.setSheetItems(listSheetItems,new OnSheetMyItemClickListner() {
 			
 			@Override
 			public void onClickItem(int which) {
 					
 				cmdEvent.dealCmd(which);
 			}
 		});
  	 
  	 iosDialog.show();
  	 return iosDialog;

	}
	
	/**
	 * Callback for showAddCmdDialog; cmd is the id of the chosen sheet item.
	 */
	public interface AddCmdEvent {
		void dealCmd(int cmd);
	}

}
