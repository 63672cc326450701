/*
 * Runs a top-down driving and shooting mission game on a FullCanvas. start() shows the canvas and
 * starts one game thread; run() builds the tile city, shows splash screens and then calls
 * updateGame in a loop until the exit choice. Key presses and soft-key commands arrive on the UI
 * thread, where dispatchKey and commandAction turn them into numbered action codes held in
 * eventQueue. processEvents, on the game thread, drains that queue into handleCommand or
 * releaseKey, so game state changes only on that thread. screenState picks both the input handling
 * and what paint draws, and setScreen loads and frees the images each screen needs. loadMission
 * builds each mission from a CSV row into the vehicles, characters and pickups vectors; pauseGame
 * and resumeGame nest through pauseDepth, and progress is kept as one four-byte record.
 */
package dornelix;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas
  implements Runnable, CommandListener {

                 /**
                  * Highlighted row of the main menu, from 0 to menuItemCount - 1. handleCommand
                  * wraps it at both ends, and paint draws the cursor beside the row it names.
                  */
                 private int selectedIndex;
                 /** 菜单数量 */
                 private int menuItemCount;
                 /**
                  * Menu background, loaded lazily by paint for the menu and options screens.
                  * setScreen and showForm set it to null so the memory can be collected; while it
                  * is null paint draws a text title instead on tall screens.
                  */
                 private Image menuImage;
                 /**
                  * Cursor picture drawn beside the selected menu row. When it is missing paint
                  * draws a small outline box instead, and when present its width is the minimum
                  * left margin of the menu text.
                  */
                 private Image gunImage;
                 /**
                  * Menu labels, sized by setMenuSize. With six rows the first is the continue
                  * entry, and handleCommand reads every selected index one higher than in the
                  * five-row menu.
                  */
                 private String[] menuItems;
                 /** 显示 */
                 protected Display display;
                 /** 大字体 */
                 public static Font largeFont;
                 /** 加载场景*/
                 protected boolean loading;
                 /** 是否选中目标*/
                 protected boolean targetLocked;
                 /**
                  * Decides where OK on a message box (state 10) leads: true goes back to the main
                  * menu, false back to play. showGameOver and showResult set it true and
                  * startMission sets it false.
                  */
                 protected boolean canContinue = true;
                 /** 是否中断*/
                 protected boolean interrupted;
                 /** 声音重新开启*/
                 protected boolean soundRestorePending;
                 /**
                  * Once true, run() leaves its loop, stops the sound and ends the MIDlet, and
                  * handleCommand, releaseKey and repaintScreen return at once. Only the Yes answer
                  * to the exit prompt sets it.
                  */
                 public boolean finished = false;
                 /**
                  * The sound choice, toggled by key 0 during play and by the options screen. run()
                  * and paint read it before they start music.
                  */
                 protected boolean soundOn;
                 /**
                  * HUD icon drawn just left of the ammo count. It is loaded on entering play and
                  * set to null by setScreen when play is left.
                  */
                 protected Image ammoUiImage;
                 /** 弹药*/
                 protected Image ammoImage;
                 /** 场景上所有的车*/
                 protected Vector vehicles;
                 /**
                  * Cars and pedestrians taken out of vehicles or characters but left on the map,
                  * so wrecks and bodies stay visible. updateGame detaches each one as soon as its
                  * bounds leave the screen, and loadMission detaches whatever is left.
                  */
                 protected Vector removedNodes;
                 /**
                  * FIFO of GameEvent objects shared by two threads: queueEvent adds on the UI
                  * thread and processEvents removes on the game thread. Both touch it only inside
                  * a synchronized block on the vector itself.
                  */
                 protected Vector eventQueue;
                 /** 血量*/
                 protected Image healthImage;
                 /** 心形图片*/
                 protected Image heartImage;
                 /**
                  * Controls text, shown in a form from the menu or by the pound key during play.
                  */
                 protected String helpText;
                 /**
                  * Scene root for the city. loadWorld fills its tiles, and every car, walking
                  * pedestrian and pickup is parented to it. Its children are the bodies that
                  * moveEntity tests for collisions.
                  */
                 protected TileWorld cityMap;
                 /** 故事情节*/
                 protected static String storyTexts[] = new String[]{
                         "\u4f60\u662f\u5c3c\u514b\u5eb7\uff0c\u7cbe\u82f1\u5de5\u4f5c\u90e8\u7684\u4e00\u540d\u63a2\u5458\uff0c\u51b3\u5fc3\u94f2\u9664\u57ce\u5e02\u4e2d\u7684\u72af\u7f6a\u3002\u7531\u4e8e\u4f60\u4e0e\u6b79\u5f92\u7684\u8f83\u91cf\u65b9\u5f0f\u8fc7\u4e8e\u6b8b\u5fcd\u4e0d\u80fd\u88ab\u4e0a\u53f8\u63a5\u53d7\uff0c\u4f60\u88ab\u8c03\u79bb\u4e86\u8b66\u5c40\u3002\u8ba9\u6211\u4eec\u91cd\u65b0\u5f00\u59cb\uff0c\u9501\u5b9a\u884c\u52a8\u7684\u76ee\u6807\u3002 \u4f7f\u7528\u6570\u5b57\u952e1-2-3-4-6-7-8-9\u952e\u79fb\u52a8\u5e76\u641c\u5bfb\u5f39\u836f\uff0c5\u952e\u5c04\u51fb\u654c\u4eba\u3002",
                         "\u6f02\u4eae\uff01\u73b0\u5728\u8ddf\u7740\u5c4f\u5e55\u8fb9\u7f18\u7eff\u70b9\u6240\u6307\u793a\u7684\u65b9\u5411\u627e\u5230\u4f60\u7684\u8f66\u3002 \u9a7e\u8f66\u65f6\uff0c\u4f7f\u75281-2-3-4-6-7-8-9\u952e\u6240\u4ee3\u8868\u7684\u65b9\u5411\u79fb\u52a8\u3002\u6309\u4e00\u4e0b\uff0c\u8f66\u6162\u901f\u884c\u9a76\uff1b\u4e24\u4e0b\uff0c\u4e2d\u901f\u884c\u9a76\uff1b\u4e09\u4e0b\uff0c\u5feb\u901f\u884c\u9a76\u3002\u884c\u9a76\u4e2d\u6309\u76f8\u53cd\u7684\u65b9\u5411\u53ef\u4ee5\u4f7f\u8f66\u51cf\u901f\u3002\u4f7f\u7528*\u952e\u4e0a\u8f66\u3002",
                         "\u5f88\u597d\uff0c\u4f60\u627e\u5230\u4e86\u8f66\u3002\u4f46\u662f\u4f60\u9519\u8fc7\u4e86\u4e0e\u4f60\u7684\u65b0\u642d\u6863\u7f57\u897f\u7684\u4f1a\u9762\u3002\u5979\u5df2\u7ecf\u7b49\u7684\u4e0d\u8010\u70e6\u53bb\u5403\u5348\u996d\u4e86\u3002\u901a\u8fc7\u5185\u90e8\u5e7f\u64ad\u4f60\u5f97\u77e5\u4e86\u5728\u4e2d\u56fd\u9910\u9986\u53d1\u751f\u4e86\u9a9a\u4e71\u3002\u9a6c\u4e0a\u8d76\u5230\u90a3\u91cc\u3002\u8ddf\u7740\u5c4f\u5e55\u8fb9\u7f18\u7684\u7eff\u70b9\u627e\u5230\u9910\u9986\u7684\u4f4d\u7f6e\uff0c\u8981\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u5230\u8fbe\u3002",
                         "\u7f57\u897f\u627e\u5230\u4e86\u4e00\u4e2a\u5403\u5348\u996d\u7684\u597d\u5730\u65b9\uff0c\u5230\u5904\u662f\u87d1\u8782\uff0c\u98df\u7269\u4e5f\u5f88\u70c2\u3002\u4e00\u4e2a\u6b79\u5f92\u6b63\u5728\u6bb4\u6253\u9910\u9986\u8001\u677f\u3002\u4f60\u5411\u4ed6\u6254\u4e86\u4e00\u652f\u7b77\u5b50\uff0c\u6b63\u624e\u5728\u4ed6\u7684\u8033\u6735\u91cc\uff0c\u4ed6\u8f6c\u8eab\u4fbf\u8dd1\u3002\u6293\u4f4f\u4ed6\uff0c\u75285\u952e\u5411\u8fd9\u4e2a\u70c2\u4eba\u5c04\u51fb\u3002",
                         "\u5f88\u597d\uff0c\u4f46\u8fd9\u4e2a\u70c2\u4eba\u6709\u540c\u4f19\u3002\u56de\u5230\u9910\u9986\uff0c\u53e6\u5916\u4e00\u4e2a\u6b79\u5f92\u7ed1\u67b6\u4e86\u4f60\u7684\u642d\u6863\u7f57\u897f\uff0c\u5f00\u8f66\u8dd1\u6389\u4e86\u3002\u4f60\u5fc5\u987b\u628a\u5979\u6551\u56de\u6765\u3002\u8ddf\u4e0a\u90a3\u8f86\u8f66\uff0c\u5411\u5b83\u5f00\u706b\u76f4\u5230\u902e\u6355\u90a3\u4e2a\u6b79\u5f92\uff0c\u5c06\u7f57\u897f\u6551\u56de\u6765\u3002\u75285\u952e\u9501\u5b9a\u76ee\u6807\uff0c\u5e76\u4e14\u5411\u8f66\u5c04\u51fb\uff0c\u76f4\u5230\u8f66\u4e0d\u80fd\u52a8\u4e86\u4e3a\u6b62\u3002\u8f66\u4e00\u65e6\u574f\u4e86\uff0c\u90a3\u4e2a\u70c2\u4eba\u5c31\u65e0\u5904\u53ef\u9003\u4e86\u3002",
                         "\u7f57\u897f\u6ca1\u4e8b\u3002\u4f60\u5f97\u77e5\u5728\u7ea2\u706f\u533a\u9644\u8fd1\u53d1\u73b0\u4e86\u51af\uff0c\u4e00\u4e2a\u6b79\u5f92\u5934\u5b50\uff0c\u5728\u4ed6\u7684\u8f66\u91cc\u3002\u90a3\u91cc\u53ef\u80fd\u662f\u90a3\u5e2e\u6b79\u5f92\u7684\u85cf\u8eab\u4e4b\u5730\u3002\u5728\u4ed6\u4eec\u79bb\u5f00\u4e4b\u524d\uff0c\u8d76\u5230\u90a3\u91cc\u3002\u8981\u5c0f\u5fc3\uff01\u8857\u4e0a\u5230\u5904\u90fd\u662f\u4ed6\u4eec\u7684\u540c\u4f19\uff0c\u4ed6\u4eec\u4f1a\u5411\u4f60\u5f00\u67aa\u3002\u53ea\u6709\u8eb2\u5f00\u4ed6\u4eec\uff0c\u4ed6\u4eec\u624d\u4e0d\u4f1a\u4f24\u5bb3\u5230\u4f60\u3002",
                         "\u4f60\u53ca\u65f6\u8d76\u5230\u4e86\u90a3\u91cc\uff0c\u4f46\u4ed6\u4eec\u53d1\u73b0\u4e86\u4f60\u3002\u90a3\u4e2a\u5934\u5b50\u9003\u8dd1\u4e86\u3002\u6293\u4f4f\u4ed6\uff01\u4ed6\u4f1a\u63d0\u4f9b\u4e00\u4e9b\u6709\u7528\u7684\u4fe1\u606f\u3002\u8ffd\u4e0a\u90a3\u8f86\u8f66\uff0c\u5411\u5b83\u5c04\u51fb\u76f4\u5230\u5b83\u574f\u6389\u3002\u4e00\u65e6\u8f66\u5b50\u4e0d\u80fd\u52a8\u4e86\uff0c\u4f60\u53ef\u4ee5\u902e\u6355\u4ed6\u4eec\uff0c\u4f7f\u7528\u4e00\u4e9b\u5f3a\u786c\u624b\u6bb5\u8ba9\u4ed6\u4eec\u900f\u9732\u4fe1\u606f\u7ed9\u4f60\u3002",
                         "\u90a3\u4e2a\u5bb6\u4f19\u5411\u4f60\u544a\u5bc6\u4e86\u3002\u738b\u671d\u8fdb\u53e3\u4ed3\u5e93\u662f\u4e00\u4e2a\u4e3b\u8981\u636e\u70b9\u3002\u6211\u786e\u4fe1\u90a3\u91cc\u6ca1\u6709\u5408\u6cd5\u7684\u4e8b\u60c5\u53d1\u751f\u3002\u53bb\u90a3\u4e2a\u4ed3\u5e93\uff0c\u902e\u6355\u90a3\u4e9b\u6b79\u5f92\u3002\u73b0\u5728\u627e\u5230\u90a3\u4e2a\u4ed3\u5e93\u7684\u4f4d\u7f6e\u3002",
                         "\u8fd9\u91cc\u5c31\u662f\u4ed3\u5e93\u3002\u9a6c\u4e0a\u51b2\u8fdb\u53bb\u3002\u90a3\u91cc\u90fd\u662f\u4e00\u4e9b\u7b49\u7740\u5403\u4f60\u5b50\u5f39\u7684\u5bb6\u4f19\u3002\u7528\u67aa\u5c04\u6740\u4ed6\u4eec\u3002",
                         "\u4f60\u628a\u4ed6\u4eec\u90fd\u5e72\u6389\u4e86\u3002\u5e72\u7684\u5f88\u597d\u3002\u4f46\u662f\uff0c\u4e00\u4e2a\u5389\u5bb3\u7684\u6b79\u5f92\uff0c\u5409\u59c6\u5085\uff0c\u5f00\u7740\u4f60\u7684\u8f66\u9003\u8dd1\u4e86\u3002\u4f60\u5fc5\u987b\u6293\u4f4f\u4ed6\uff0c\u7136\u540e\u76d8\u95ee\u4ed6\u3002",
                         "\u5409\u59c6\u51fa\u5947\u610f\u6599\u5730\u5408\u4f5c\u3002\u4ed6\u544a\u8bc9\u4f60\u8981\u627e\u7684\u4eba\u662f\u5927\u5d07\u3002\u5927\u5d07\u5df2\u7ecf\u4ece\u4e8b\u7834\u574f\u6d3b\u52a8\u591a\u5e74\u4e86\u3002\u8ddf\u4e0a\u4ed6\u7684\u8f66\uff0c\u5e76\u6467\u6bc1\u5b83\u3002\u5982\u679c\u4ed6\u8981\u9003\uff0c\u5c31\u8ddf\u7d27\u4ed6\u3002\u8ddf\u8e2a\u7ea2\u8272\u7bad\u5934\u6307\u793a\u7684\u8f66\uff0c\u5e76\u6467\u6bc1\u5b83\u3002\u5373\u4f7f\u4ed6\u7684\u8f66\u574f\u4e86\uff0c\u4ed6\u4e5f\u5f88\u6709\u53ef\u80fd\u9003\u8dd1\u3002\u6216\u8005\u5f00\u8f66\u6216\u8005\u6b65\u884c\uff0c\u4e00\u5b9a\u8981\u6293\u5230\u4ed6\u3002\u5f53\u4ed6\u88ab\u51fb\u4e2d\uff0c\u4f60\u7684\u4efb\u52a1\u4fbf\u5927\u529f\u544a\u6210\u3002",
                         "\u4f60\u5df2\u7ecf\u6293\u4f4f\u4e86\u5927\u5d07\u3002\u8981\u60f3\u6467\u6bc1\u4ed6\u7684\u7ec4\u7ec7\uff0c\u4f60\u5fc5\u987b\u6d88\u706d\u6240\u6709\u62ff\u7740AK-47\u7684\u5bb6\u4f19\u4eec\u3002",
                         "\u4f60\u521a\u63a5\u5230\u4e86\u4e00\u4e2a\u7535\u8bdd\uff0c\u8ba9\u4f60\u56de\u53bb\u627e\u4e00\u4e2a\u75af\u72c2\u7684\u52ab\u8f66\u72af\uff0c\u5e76\u5c06\u4ed6\u902e\u6355\u3002",
                         "\u5f88\u597d\uff0c\u4f60\u5b8c\u6210\u4e86\u90a3\u4e2a\u4efb\u52a1\u3002\u8054\u90a6\u8c03\u67e5\u5c40\u8981\u6c42\u4f60\u8ddf\u8e2a\u4e00\u4e2a\u53eb\u6d1b\u57fa\u7684\u5bb6\u4f19\uff0c\u4ed6\u662f\u4fc4\u56fd\u9ed1\u624b\u515a\u7684\u4e3b\u8981\u6210\u5458\u3002\u4ece\u5bfb\u627e\u4e00\u4e2a\u65e7\u81ea\u884c\u8f66\u4fee\u7406\u5382\u5f00\u59cb\u5427\u3002\u627e\u5230\u8fd9\u4e2a\u4fee\u7406\u5382\u7684\u4f4d\u7f6e\u3002",
                         "\u4f60\u627e\u5230\u4fee\u7406\u5382\u4e86\u3002\u4f46\u662f\uff0c\u4ece\u4e24\u4e2a\u62ff\u7740\u6273\u5b50\u7684\u4fee\u7406\u5de5\u7684\u8868\u60c5\u6765\u770b\uff0c\u4ed6\u4eec\u5bf9\u4f60\u8fdb\u884c\u7684\u4e0d\u662f\u4e00\u822c\u7684\u76d8\u95ee\u3002 \u54e6\uff0c\u4ed6\u4eec\u5c06\u75db\u82e6\u5730\u5b66\u4f1a\u5408\u4f5c\u3002\u8fdb\u5165\u4fee\u7406\u5382\uff0c\u6d88\u706d\u6240\u6709\u7684\u574f\u5bb6\u4f19\u3002",
                         "\u4f60\u6536\u62fe\u4e86\u8fd9\u4e2a\u4e71\u644a\u5b50\uff0c\u4f46\u662f\u4f60\u8981\u627e\u7684\u4eba\u4ece\u540e\u95e8\u8dd1\u4e86\u3002\u6293\u4f4f\u4ed6\uff0c\u4e0d\u80fd\u8ba9\u4ed6\u8dd1\u4e86\u3002\u8ffd\u8e2a\u7ea2\u8272\u7bad\u5934\u6807\u8bc6\u7684\u7591\u72af\uff0c\u5e76\u5411\u4ed6\u5f00\u67aa\u3002\u5982\u679c\u4ed6\u4e0a\u4e86\u8f66\uff0c\u4f60\u4e5f\u627e\u4e00\u8f86\u8f66\uff0c\u5411\u4ed6\u7684\u8f66\u5f00\u706b\u76f4\u5230\u4ed6\u7684\u8f66\u574f\u6389\uff0c\u5c06\u4ed6\u902e\u6355\u3002",
                         "\u4ed6\u62d2\u6355\uff0c\u662f\u4e48\uff1f\u4e0d\u7ba1\u600e\u6837\uff0c\u8fd9\u4e2a\u5acc\u7591\u72af\u5c48\u670d\u4e86\uff0c\u5e76\u4e14\u544a\u8bc9\u4f60\u5728\u53e4\u62c9\u683c\u591c\u603b\u4f1a\u53ef\u4ee5\u627e\u5230\u6d1b\u57fa\u3002\u6211\u60f3\u4f60\u5728\u90a3\u4e00\u5b9a\u5f88\u53d7\u6b22\u8fce\u3002\u8bb8\u591a\u673a\u67aa\u5728\u7b49\u7740\u4f60\u5462\u3002\u7acb\u523b\u8d76\u5230\u90a3\u91cc\uff01",
                         "\u56e0\u4e3a\u4f60\u6d88\u706d\u4e86\u4ed6\u5f88\u591a\u4eba\uff0c\u6d1b\u57fa\u611f\u5230\u5341\u5206\u96be\u53d7\u3002\u6211\u5728\u706f\u4e0b\u770b20\u7f8e\u5143\u7684\u65f6\u5019\uff0c\u53d1\u73b0\u4e86\u4ed6\u8981\u4fdd\u62a4\u7684\u4e1c\u897f-\u4e00\u679a\u5047\u6212\u6307\u3002\u4f46\u662f\u6d1b\u57fa\u8fd8\u6709\u4e00\u5f20\u738b\u724c-\u4ed6\u7ed1\u67b6\u4e86\u4f60\u7684\u5f1f\u5f1f\uff0c\u5361\u91cc\u3002\u4ed6\u544a\u8bc9\u4f60\u5982\u679c\u4f60\u8fd8\u60f3\u89c1\u5230\u4f60\u7684\u5f1f\u5f1f\uff0c\u4f60\u6700\u597d\u540e\u9000\u3002\u66b4\u6253\u8857\u4e0a\u6d1b\u57fa\u7684\u624b\u4e0b\uff0c\u628a\u4ed6\u4eec\u5168\u90e8\u6536\u62fe\u5e72\u51c0\u3002",
                         "\u5e72\u6389\u8fd9\u4e9b\u5bb6\u4f19\u7684\u611f\u89c9\u771f\u597d\u3002\u5982\u679c\u4f60\u5f1f\u5f1f\u53d7\u5230\u4f24\u5bb3\uff0c\u5fc5\u987b\u6709\u4eba\u5bf9\u6b64\u627f\u62c5\u8d23\u4efb\u3002\u7b49\u4e00\u4e0b\uff0c\u90a3\u8fb9\u6ca1\u6709\u8f66\u724c\u7684\u8f66\u662f\u4f60\u8001\u670b\u53cb\u62c9\u592b\u63d0\u7684\u3002\u4ed6\u672c\u4e0d\u5e94\u8be5\u548c\u8fd9\u4e9b\u4eba\u6709\u4efb\u4f55\u74dc\u845b\u7684\uff0c\u662f\u5427\uff1f\u5230\u7834\u623f\u5b50\u91cc\u6349\u4f4f\u4ed6\u3002",
                         "\u4f60\u5230\u4e86\u90a3\u4e2a\u7834\u623f\u5b50\u3002\u62c9\u592b\u63d0\u7684\u8f66\u5c31\u505c\u5728\u8def\u8fb9\u3002\u8fdb\u5c4b\u53bb\u627e\u4ed6\u3002\u5f88\u4e0d\u5e78\uff0c\u5c4b\u91cc\u79ef\u6ee1\u4e86\u6d41\u6d6a\u6c49\u3002\u7528\u4e0d\u7740\u548c\u4ed6\u4eec\u6d6a\u8d39\u65f6\u95f4\uff0c\u8fdb\u5c4b\u628a\u4ed6\u4eec\u90fd\u6253\u5012\u3002",
                         "\u627e\u5230\u4e86\u62c9\u592b\u63d0\u3002\u4ed6\u8bf4\u4ed6\u60f3\u5e2e\u5fd9\uff0c\u4e3a\u4e86\u4f60\u597d\uff0c\u8fd8\u662f\u4e0d\u8981\u7ba1\u4ed6\u7684\u4e8b\u3002\u4ed6\u544a\u8bc9\u4f60\u5361\u91cc\u88ab\u5173\u5728\u4e2d\u56fd\u57ce\u7684\u5317\u4eac\u70e4\u9e2d\u5e97\u91cc\u3002\u4ed6\u8bf4\u5b8c\u5c31\u7a81\u7136\u6d88\u5931\u4e86\u3002\u627e\u5230\u4f60\u5f1f\u5f1f\u662f\u6700\u4e3b\u8981\u7684\u3002\u53bb\u70e4\u9e2d\u5e97\uff0c\u5982\u679c\u6709\u4eba\u8bd5\u56fe\u5f00\u67aa\u6253\u4f60\uff0c\u5c31\u5e72\u6389\u4ed6\u4eec\u3002",
                         "\u53ca\u65f6\u8d76\u5230\u4e86\u70e4\u9e2d\u5e97\u3002\u4f60\u53d1\u73b0\u5361\u91cc\u88ab\u9501\u5728\u51b0\u7bb1\u91cc\u3002\u62c9\u592b\u63d0\u51fa\u73b0\u4e86\uff0c\u4ed6\u8981\u9003\u8dd1\u3002\u4e0d\u80fd\u8ba9\u4ed6\u8dd1\u6389\u3002\u5e72\u6389\u4ed6\u7684\u540c\u4f19\uff0c\u4e00\u5b9a\u8981\u627e\u5230\u4ed6\uff0c\u5e72\u6389\u4ed6\uff01", };
                 /** 数字图片*/
                 protected Image numberImage;
                 /**
                  * Health and ammo packs placed by spawnPickup. moveEntity removes a pack when the
                  * player collects it, and loadMission detaches the rest.
                  */
                 protected Vector pickups;
                 /**
                  * Pedestrians on foot that updateGame moves and updateNpcs drives. A pedestrian
                  * leaves this list while seated in a car (assignDriver) and rejoins it when
                  * thrown out (ejectDriver). The player is never in it.
                  */
                 protected Vector characters;
                 /**
                  * The player's pedestrian, created once in loadWorld and reused for every
                  * mission. loadMission calls releaseAll on it and then restores its health, ammo
                  * and range.
                  */
                 protected Pedestrian player;
                 /**
                  * Crosshair drawn over a locked target. setScreen also uses it as the sign that
                  * the play images are loaded: while it is null, entering play loads all of them
                  * again.
                  */
                 protected Image targetIcon;
                 /**
                  * Mission goal in map coordinates. loadMission also uses it to carry a target id,
                  * with one coordinate set to -1. drawHud overwrites it on every frame with the
                  * target's centre, so in target missions it follows the target.
                  */
                 protected Point goalPoint;
                 /**
                  * Scratch point despite its name. autoAim keeps the shooter's centre here and
                  * updateNpcs each pedestrian's reference point, so any call to autoAim overwrites
                  * it.
                  */
                 protected Point playerPosPoint;
                 /**
                  * Scratch point shared by autoAim (target centre), moveEntity (the other body and
                  * the pending position) and updateNpcs (pedestrian centre). No value held here
                  * survives a call to one of those methods.
                  */
                 protected Point playerPrevPoint;
                 /**
                  * General scratch point for ejectDriver, findNearestVehicle, enterCar, updateNpcs
                  * and updateGame. Each use fills it before reading it.
                  */
                 protected Point scratchPoint;
                 /**
                  * Position buffer used only by moveEntity. During collision work it holds
                  * fixed-point values, which are pixels shifted left by 6.
                  */
                 protected Point entityPoint;
                 /**
                  * Buffer drawHud uses to turn the goal, or the clipped end of the goal line, into
                  * drawing coordinates.
                  */
                 protected Point cameraPoint;
                 /**
                  * Scratch rectangle: a walker's bounds in moveEntity, a removed node's bounds in
                  * updateGame, and the visible area in map coordinates in drawHud.
                  */
                 protected Rect viewRect;
                 /**
                  * Scratch rectangle: the other body's bounds in moveEntity, and the screen area
                  * converted to map coordinates in updateGame.
                  */
                 protected Rect tempRect;
                 /**
                  * Used only as the receiver of intersect(a, b). The code reads its boolean result
                  * and never the rectangle's own contents.
                  */
                 protected Rect screenRect;
                 /**
                  * The 19 shared Tile objects, indexed by type. Map cells store references into
                  * this array, so marking a type solid in loadWorld affects every cell of that
                  * type.
                  */
                 protected Tile[] tileTypes;
                 /** 阴阳脸*/
                 protected Image yinYangImage;
                 /**
                  * Command drawn at the bottom left and fired by key -6 in keyPressed. addCommand
                  * puts SCREEN, OK and ITEM commands here.
                  */
                 protected Command leftCommand;
                 /**
                  * Command drawn at the bottom right and fired by key -7. addCommand puts BACK,
                  * CANCEL, HELP, STOP and EXIT commands here.
                  */
                 protected Command rightCommand;
                 /**
                  * Time in milliseconds of the next queue drain during play. While paused it holds
                  * the remaining delay instead; see pauseTimers.
                  */
                 protected long nextInputTime;
                 /**
                  * Time at which the mission clock next loses a second. updateGame advances it by
                  * exactly 1000 each time so the clock does not drift with step timing.
                  */
                 protected long nextSecondTime;
                 /**
                  * Time of the next world step. Steps come every 100 ms and, like the other
                  * deadlines, this holds a remaining delay while paused.
                  */
                 protected long nextStepTime;
                 /**
                  * Receives soft-key commands from keyPressed. The constructor registers this
                  * canvas itself.
                  */
                 protected CommandListener commandListener;
                 /**
                  * Height in pixels of the state-10 message box, set by showDialog. paint takes 14
                  * off it whenever it draws a subtitle.
                  */
                 protected int messageHeight;
                 /**
                  * Number of HUD paints still to show the sound on/off text. drawHud counts it
                  * down by one per paint.
                  */
                 protected int soundMessageTimer;
                 /**
                  * Current screen: 1, 2 and 14 are splash images, 3 the main menu, 4 play, 8 a
                  * form over play (help or a briefing), 9 a yes/no box, 10 a message box and 12
                  * the sound option. Change it only through setScreen, which also loads and frees
                  * images.
                  */
                 protected int screenState;
                 /**
                  * The player's health carried between missions and saved.
                  */
                 protected int playerHealth;
                 /**
                  * Canvas height, read once in the constructor and used for all layout and camera
                  * centring.
                  */
                 protected int screenHeight;
                 /** 任务 */
                 protected int missionIndex;
                 /** 任务类型*/
                 protected int missionType;
                 /**
                  * Ammo carried between missions and saved as one byte. loadMission gives it to
                  * the player at each mission start.
                  */
                 protected int playerAmmo;
                 /** 任务数量*/
                 protected int missionCount;
                 /**
                  * Nesting count of pauseGame calls. The timers freeze when it goes from 0 to 1
                  * and restart when it returns to 0, and while it is above 0 updateGame only
                  * drains events.
                  */
                 protected int pauseDepth;
                 /**
                  * Id of the save record, taken from the first record the store enumerates.
                  */
                 protected int saveRecordId;
                 /**
                  * Power added to the player or the player's car every fifth step while a
                  * direction key is held. releaseKey, pauseTimers and loadMission reset it to 0,
                  * and so does wall contact by the player's car.
                  */
                 protected int acceleration;
                 /** 任务时间*/
                 protected int missionTimeLeft;
                 /**
                  * Count of world steps. Its remainders by 5 and by 8 schedule the goal checks,
                  * acceleration and NPC updates.
                  */
                 protected int tickCounter;
                 protected int screenWidth;
                 /**
                  * Score drawn at the bottom right. Shooting and running down pedestrians move it,
                  * and showResult picks the ending from it. It is saved as one signed byte.
                  */
                 protected int reputation;
                 /**
                  * Car the player is driving, or null on foot. assignDriver sets it; ejectDriver
                  * and loadMission clear it. Input, the camera and lock-on follow it while it is
                  * set.
                  */
                 protected Car playerCar;
                 /**
                  * Left command of the confirm and options screens (Yes, Change). It is kept so
                  * handleCommand can remove it again.
                  */
                 protected Command confirmCommand;
                 /**
                  * The single command most screens add (Select, OK, No, Back). The old one is
                  * removed before a new one is added, so the soft-key slots never keep a stale
                  * label.
                  */
                 protected Command actionCommand;
                 /**
                  * Form shown in place of the canvas (help, about, briefing, result). While it is
                  * non-null, OK makes handleCommand switch the display back to the canvas.
                  */
                 public Form alertForm;
                 /**
                  * Owning MIDlet, used for app properties, for the Display and for notifyDestroyed
                  * on exit.
                  */
                 protected MIDlet midlet;
                 /**
                  * Mission target: a car (layer 2), a pedestrian (layer 1) or null. loadMission
                  * sets it from the goal id, mission type 5 picks it again on each goal check, and
                  * drawHud and autoAim read it for lock-on.
                  */
                 protected SceneNode targetEntity;
                 /**
                  * Main line of the confirm box and of the message box.
                  */
                 protected String titleText;
                 /**
                  * Second line of the confirm box. null also marks the prompt as the
                  * return-to-menu prompt rather than the exit prompt, which changes what Yes and
                  * No do in handleCommand.
                  */
                 protected String bodyText;
                 /**
                  * Optional heading of the message box; null or empty makes paint centre the title
                  * in the box instead.
                  */
                 protected String subtitleText;
                 /**
                  * Medium system font, set in the static block; used for menu rows, the sound
                  * label and the HUD sound message.
                  */
                 public static Font mediumFont;
                 /**
                  * Small system font for the confirm and message boxes and for the sound label on
                  * short screens.
                  */
                 public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The remaining fonts are fetched once when the class loads and shared by every paint.
     */
    static
    {
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

                 /**
                  * Builds the state of a fresh session: scratch objects, screen size, the main
                  * menu, new-game values, entity lists and the mission count, and registers this
                  * canvas as its own command listener. The city and the player are built later by
                  * run() through loadWorld.
                  */
                 public GameCanvas(MIDlet ml)
                 {

                                 // In Java this() must come first. It clears the menu images,
                                 // selection and count, and setMenuSize overwrites the count
                                 // below.
                                 this();
                         screenState = 0;
                         viewRect = new Rect();
                         tempRect = new Rect();
                         screenRect = new Rect();
                         playerPosPoint = new Point();
                         playerPrevPoint = new Point();
                         scratchPoint = new Point();
                         entityPoint = new Point();
                         cameraPoint = new Point();
                         pauseDepth = 0;
                         nextInputTime = 0L;
                         acceleration = 0;
                         soundOn = true;
                         alertForm = null;
                         midlet = ml;
                         display = Display.getDisplay(ml);
                         screenWidth = getWidth();
                         screenHeight = getHeight();
                         goalPoint = new Point();
                         targetEntity = null;
                         confirmCommand = null;
                         actionCommand = null;
                         soundMessageTimer = 0;

                                 // j counts the filled menu rows. The shared labels that follow
                                 // therefore start after the continue entry when it exists, and at
                                 // index 0 when it does not.
                                 int j = 0;
                                 // hasSavedGame opens the record store with create set, so this
                                 // call also makes the store exist; saveProgress depends on that
                                 // because it opens the store without the create flag.
                                 if(hasSavedGame())
                                 {

                                                 // Six rows with continue when a save exists, five
                                                 // without it. The other labels keep the same order
                                                 // in both cases.
                                                 setMenuSize(6);
                                         menuItems[j++] = "继续";

                                 } else
                                 {

                                                 setMenuSize(5);

                                 }



                                 menuItems[j++] = "新游戏";
                                 menuItems[j++] = "设置";
                                 menuItems[j++] = "帮助";
                                 menuItems[j++] = "关于";
                                 // j is not advanced after the last label. It ends at 5 with six
                                 // rows and at 4 with five, the last index in either case.
                                 menuItems[j] = "退出";



                                  missionIndex = 0;
                                 reputation = 0;
                                  // New-game defaults: health 50 and ammo 40, the same values
                                  // newGame and an empty save use.
                                  playerHealth = 50;
                                  playerAmmo = 40;
                                  eventQueue = new Vector();
                                  vehicles = new Vector();
                                  characters = new Vector();
                                  removedNodes = new Vector();
                                  pickups = new Vector();
                                  playerCar = null;
                                  helpText = "\u4f7f\u7528\u6570\u5b57\u952e1-2-3-4-6-7-8-9\u952e\u6240\u6307\u793a\u7684\u65b9\u5411\u79fb\u52a8\u3002\u9a7e\u8f66\u65f6\u4f7f\u7528\u6570\u5b57\u952e1-2-3-4-6-7-8-9\u952e\u6240\u4ee3\u8868\u7684\u65b9\u5411\u79fb\u52a8\u3002\u6309\u4e00\u4e0b\uff0c\u8f66\u6162\u901f\u884c\u9a76\uff1b\u4e24\u4e0b\uff0c\u4e2d\u901f\u884c\u9a76\uff1b\u4e09\u4e0b\uff0c\u5feb\u901f\u884c\u9a76\u3002\u884c\u9a76\u4e2d\u6309\u76f8\u53cd\u7684\u65b9\u5411\u53ef\u4ee5\u4f7f\u8f66\u51cf\u901f\u3002 \u4f7f\u75285\u952e\u5c04\u51fb\uff0c0\u952e\u5f00\u5173\u58f0\u97f3\uff0c*\u952e\u4e0a\u4e0b\u8f66\uff0c#\u952e\u5e2e\u52a9\u3002\u654c\u4eba\u7684\u4e0a\u65b9\u6709\u4e00\u4e2a\u7ea2\u8272\u7684\u6307\u793a\u7bad\u5934\u3002\u654c\u4eba\u72d9\u51fb\u624b\u7684\u4e0a\u65b9\u6709\u4e00\u4e2a\u9ec4\u8272\u7684\u6307\u793a\u7bad\u5934\u3002\u4f60\u7684\u5065\u5eb7\u72b6\u51b5\u663e\u793a\u4e3a\u4e00\u4e2a\u5fc3\u578b\u56fe\u6807\uff0c\u51fa\u73b0\u5728\u5c4f\u5e55\u7684\u5de6\u4e0b\u65b9\u3002\u4f60\u8868\u73b0\u7684\u597d\u574f\u7684\u56fe\u6807\u663e\u793a\u5728\u5c4f\u5e55\u7684\u53f3\u4e0b\u65b9\u3002\u5f53\u4f60\u6740\u6b7b\u654c\u4eba\u540e\uff0c\u5206\u6570\u4f1a\u589e\u52a0\uff0c\u5f53\u4e71\u6740\u65e0\u8f9c\u540e\uff0c\u5206\u6570\u4f1a\u51cf\u5c11\u3002\u8fd9\u5c06\u6700\u7ec8\u5f71\u54cd\u6e38\u620f\u7684\u7ed3\u5c40\u3002\u6709\u8282\u5236\u5730\u4f7f\u7528\u5f39\u836f\uff01\u5982\u679c\u5f39\u836f\u7528\u5b8c\u4e86\uff0c\u5728\u57ce\u5e02\u7684\u4e0d\u540c\u5730\u65b9\u6709\u5f39\u836f\u5305\uff0c\u627e\u5230\u5b83\u4eec\u8865\u5145\u5f39\u836f\u3002\u5982\u679c\u8fd9\u4e2a\u529e\u6cd5\u884c\u4e0d\u901a\uff0c\u90a3\u5c31\u5f00\u8f66\u53bb\u627e\u5f39\u836f\u3002\n\n(C) 2004 Example Publisher, Inc. and its affiliates.  Example Publisher is a trademark and True Crime and Streets of LA are trademarks of Example Publisher, Inc. and its affiliates.  All rights reserved.\n";
                                  // Default mission count, replaced by the TC-NumMissions app
                                  // property when one is set. updateGame compares missionIndex
                                  // with missionCount - 1 to choose between the next mission and
                                  // the ending. A property value that is not a number makes
                                  // Integer.parseInt throw out of the constructor.
                                  missionCount = 22;
                                 String s;
                                 if((s = ml.getAppProperty("TC-NumMissions")) != null)
                                 {

                                                  missionCount = Integer.parseInt(s);

                                 }
                                 // From now on keyPressed routes soft-key presses to commandAction
                                 // on this object.
                                 setCommandListener(this);
    }

    /**
     * Clears only the menu fields. The one-argument constructor calls it before its own setup.
     */
    public GameCanvas()
    {
                 menuImage = null;
                 gunImage = null;
                 selectedIndex = 0;
                 menuItemCount = 0;
    }

                 /**
                  * 自动瞄准.
                  *
                  * @param p
                  */
                 final void autoAim(Pedestrian p)
                 {
                                 // Decides what a shot from p hits, if anything, and applies the
                                 // damage. Targets are tried in a fixed order: a locked car, any
                                 // car in range and aim, a locked pedestrian on foot, any
                                 // pedestrian in range and aim, and for an NPC shooter the player.
                                 // The first hit ends the search, so among several candidates list
                                 // order wins, not distance. The two point buffers are shared
                                 // scratch fields.
                                 Point shooterPoint = playerPosPoint;
                                 Point targetPoint = playerPrevPoint;
                                 // Aim tolerance. aimDistance is the allowed sideways offset for
                                 // the four straight directions. minAngle..maxAngle bound percent
                                 // = |dx * 100 / dy| for the diagonals, which is 100 on an exact
                                 // 45-degree line. NPC shooters keep 5 pixels and 80..120.
                                 int aimDistance = 5;
                                 int minAngle = 80;
                                 int maxAngle = 120;
                                 if(p == player)
                                 {

                                                 // The player gets a wider cone: 15 pixels and
                                                 // 60..140. Example: a target at dx = 30, dy = -25
                                                 // gives percent 120, a hit for direction 1 for both
                                                 // the player and an NPC. At dx = 40, dy = -25
                                                 // percent is 160, a miss for both.
                                                 aimDistance = 15;
                                                 minAngle = 60;
                                                 maxAngle = 140;

                                 }
                                 p.getCenterInto(shooterPoint);
                                 // Directions run clockwise from 0 = up (dy < 0) through 2 =
                                 // right, 4 = down and 6 = left, with odd values for the diagonals
                                 // between them; screen y grows downward.
                                 int direction = p.getDirection();
                                 boolean hit = false;
                                 Car target = null;
                                 // Lock-on applies only to the player while driving, and only when
                                 // drawHud set targetLocked on the last paint. The locked target
                                 // then counts as hit without any range or angle test.
                                 if(p == player && playerCar != null && targetEntity != null && targetLocked)
                                 {

                                                 // A locked pedestrian sitting in a car is hit
                                                 // through its car. A locked pedestrian on foot is
                                                 // handled by the pedestrian pass further down.
                                                 if(targetEntity.getLayer() == 1 &&
                                                                 ((Pedestrian)targetEntity).getCar() != null)
                                                 {

                                                                 target = ((Pedestrian)targetEntity).getCar();
                                                                 hit = true;

                                                 } else
                                                 if(targetEntity.getLayer() == 2)
                                                 {

                                                                 target = (Car)targetEntity;
                                                         hit = true;

                                        }

                                }

                        // Scans cars in list order while nothing is hit. The shooter's own car is
                        // skipped by comparing its driver with p.
                        for (int i = 0; i < vehicles.size() && !hit; i++) {
                            target = (Car) vehicles.elementAt(i);
                            if (target.getDriver() != p) {
                                target.getCenterInto(targetPoint);
                                                                 int dx = targetPoint.x - shooterPoint.x;
                                                                 int dy = targetPoint.y - shooterPoint.y;
                                                                 int percent = 0;
                                                                 // A target level with the shooter (dy = 0) leaves
                                                                 // percent at 0. The diagonal cases need dy to be
                                                                 // non-zero anyway, so only direction 2 or 6 can hit
                                                                 // such a target.
                                                                 if(dy != 0)
                                                                         percent = Math.abs((dx * 100) / dy);
                                                                 // getRangeSquared() is the squared range. It is
                                                                 // 6400 for the player (80 pixels) and 3025 for
                                                                 // flag-512 shooters (55 pixels).
                                                                 if(dx * dx + dy * dy < p.getRangeSquared())
                                                                         switch(direction)
                                                                         {

                                                                                         // Each case first checks which side the target is
                                                                                         // on, then the tolerance. Example for case 0: dx =
                                                                                         // 10, dy = -60 is a hit for the player (|10| <= 15)
                                                                                         // but a miss for an NPC, whose limit is 5.
                                                                                         case 0: // '\0'
                                                                                                 if(dy < 0 && Math.abs(dx) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 1: // '\001'
                                                                                                 if(dx > 0 && dy < 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 2: // '\002'
                                                                                                 if(dx > 0 && Math.abs(dy) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 3: // '\003'
                                                                                                 if(dx > 0 && dy > 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 4: // '\004'
                                                                                                 if(dy > 0 && Math.abs(dx) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 5: // '\005'
                                                                                                 if(dx < 0 && dy > 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 6: // '\006'
                                                                                                 if(dx < 0 && Math.abs(dy) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 7: // '\007'
                                                                                                 if(dx < 0 && dy < 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                         }

                                }

                        }

                    // A car hit ends the shot. When the car is the player's own, which only an NPC
                    // shot can reach, the player takes the damage instead of the car. Sparkles
                    // show on the car either way.
                    if (hit) {
                        if (target == playerCar) {
                            player.takeDamage(p.getKind());
                        } else {
                            target.takeDamage(p.getKind());
                        }

                                        target.setSparkles(3);
                                        return;

                        }

                        // Pedestrian pass, shaped like the car pass and starting with a locked
                        // target on foot.
                        Pedestrian target_ped = null;
                                 if(p == player && playerCar != null && targetEntity != null && targetLocked && targetEntity.getLayer() == 1 &&
                        ((Pedestrian) targetEntity).getCar() == null) {
                            target_ped = (Pedestrian) targetEntity;
                                         hit = true;

                        }
                    // Skips the shooter and anyone already dead. Pedestrians seated in cars are
                    // not in characters, so they can be hit only through their car.
                    for (int i = 0; i < characters.size() && !hit; i++) {
                        target_ped = (Pedestrian) characters.elementAt(i);
                        if (target_ped != p && !target_ped.isDead()) {
                            target_ped.getCenterInto(targetPoint);
                                                                 int dx = targetPoint.x - shooterPoint.x;
                                                                 int dy = targetPoint.y - shooterPoint.y;
                                                                 int percent = 0;
                                                                 if(dy != 0)
                                                                         percent = Math.abs((dx * 100) / dy);
                                                                 if(dx * dx + dy * dy < p.getRangeSquared())
                                                                         switch(direction)
                                                                         {

                                                                                         case 0: // '\0'
                                                                                                 if(dy < 0 && Math.abs(dx) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 1: // '\001'
                                                                                                 if(dx > 0 && dy < 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 2: // '\002'
                                                                                                 if(dx > 0 && Math.abs(dy) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 3: // '\003'
                                                                                                 if(dx > 0 && dy > 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 4: // '\004'
                                                                                                 if(dy > 0 && Math.abs(dx) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 5: // '\005'
                                                                                                 if(dx < 0 && dy > 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 6: // '\006'
                                                                                                 if(dx < 0 && Math.abs(dy) <= aimDistance)
                                                                                                         hit = true;
                                                                                                 break;

                                                                                         case 7: // '\007'
                                                                                                 if(dx < 0 && dy < 0 && minAngle <= percent && percent <= maxAngle)
                                                                                                         hit = true;
                                                                                                 break;

                                                                         }

                                }

                        }

                    // The hit pedestrian takes damage by the shooter's kind, shows a splat for 3
                    // and is nudged one step along the shot direction. moveEntity then runs
                    // without update(), so the nudge is settled against walls and other bodies at
                    // once.
                    if (hit) {
                        target_ped.takeDamage(p.getKind());
                        target_ped.setSplatTimer(3);
                        target_ped.nudge(direction);
                        moveEntity(target_ped, false);

                        // Only the player's hits outside mission 0 change NPC behaviour. Flag 128
                        // makes updateNpcs use the player's centre as the reference point, and
                        // flag 2 with the 2000 ms stun makes the pedestrian move away from that
                        // point while stunned.
                        if (p == player) {
                            if (missionIndex != 0) {
                                target_ped.addFlags(128);
                                target_ped.addFlags(2);
                                target_ped.setPower(target_ped.getPower() + 1);
                                target_ped.stunFor(2000);
                            }

                            // Reputation changes only when this hit leaves health at exactly 0:
                            // +1 if isAlive() still reports true, -5 otherwise.
                            if (target_ped.health == 0) {
                                if (target_ped.isAlive()) {
                                    reputation++;
                                } else {
                                    reputation -= 5;
                                }
                            }

                        }

                                        return;

                        } else
                        if(p != player)
                        {

                                                 // Last candidate for an NPC shooter: the player,
                                                 // tested for range and cone the same way as the
                                                 // lists above.
                                                 player.getCenterInto(targetPoint);
                                                 int dx = targetPoint.x - shooterPoint.x;
                                                 int dy = targetPoint.y - shooterPoint.y;
                                                 int percent = 0;
                                                 if(dy != 0)
                                                         percent = Math.abs((dx * 100) / dy);
                                                 if(dx * dx + dy * dy < p.getRangeSquared())
                                                         switch(direction)
                                                         {

                            case 0: // '\0'
                                if (dy < 0 && Math.abs(dx) <= aimDistance) {
                                    hit = true;
                                }
                                                                                 break;

                            case 1: // '\001'
                                if (dx > 0 && dy < 0 && minAngle <= percent && percent <= maxAngle) {
                                    hit = true;
                                }
                                                                                 break;

                            case 2: // '\002'
                                if (dx > 0 && Math.abs(dy) <= aimDistance) {
                                    hit = true;
                                }
                                                                                 break;

                            case 3: // '\003'
                                if (dx > 0 && dy > 0 && minAngle <= percent && percent <= maxAngle) {
                                    hit = true;
                                }
                                                                                 break;

                            case 4: // '\004'
                                if (dy > 0 && Math.abs(dx) <= aimDistance) {
                                    hit = true;
                                }
                                                                                 break;

                            case 5: // '\005'
                                if (dx < 0 && dy > 0 && minAngle <= percent && percent <= maxAngle) {
                                    hit = true;
                                }
                                                                                 break;

                            case 6: // '\006'
                                if (dx < 0 && Math.abs(dy) <= aimDistance) {
                                    hit = true;
                                }
                                                                                 break;

                            case 7: // '\007'
                                if (dx < 0 && dy < 0 && minAngle <= percent && percent <= maxAngle) {
                                    hit = true;
                                }

                        }

                        // A hit on the player costs health by the shooter's kind and shows a
                        // splat. Reputation is not touched.
                        if(hit)
                        {

                                                         player.takeDamage(p.getKind());
                                                         player.setSplatTimer(3);

                                        }

                                }

                }

    /**
     * 暂停游戏并以表单显示一段文字
     */
    protected final void showMessage(String title, String message) {
        // The pause taken here is balanced by the resumeGame in handleCommand when OK arrives in
        // state 10.
        pauseGame();
        setScreen(10);
        showForm(title, message);
    }

    /**
     * 暂停游戏并显示一个消息框
     */
    protected final void showDialog(String subtitle, String title, int height) {
        // The old action command is dropped first, so the new OK is the only command in its slot.
        removeCommand(actionCommand);
        titleText = title;
        bodyText = null;
        subtitleText = subtitle;
        // paint draws the box at this height, centred on the screen; game over passes 40.
        messageHeight = height;
        pauseGame();
        setScreen(10);
        addCommand(actionCommand = new Command("确定", Command.OK, 1));
    }

    /**
     * 暂停游戏并显示一个是/否确认框
     */
    private final void showConfirm(String title, String body) {
        // A non-null body makes this the exit prompt, on which Yes ends the program. A null body
        // makes it the return-to-menu prompt used during play. paint draws a white two-line box
        // without a body and a black three-line box with one.
        titleText = title;
        bodyText = body;
        pauseGame();
        setScreen(9);
        removeCommand(actionCommand);
        // Yes is an OK command and takes the left slot; No is CANCEL and takes the right.
        // commandAction turns them into actions 17 and 18.
        addCommand(confirmCommand = new Command("是", Command.OK, 1));
        addCommand(actionCommand = new Command("否", Command.CANCEL, 1));
    }

                /**
                 * Draws an integer from the digit strip in numberImage, 7 by 10 pixels per digit,
                 * with a drawn minus sign before negatives. Anchor bit 8 (RIGHT) makes x the right
                 * edge and bit 0x20 (BOTTOM) makes y the bottom. Example: -42 with anchor 40 at
                 * (100, 200): len is 2, x becomes 100 - 14 - 5 = 81 and y 190; the minus goes at
                 * 81, '4' at 86 and '2' at 93, ending at 100.
                 */
                final void drawNumber(Graphics g, int num, int x, int y, int anchor)
                {
                                // Only the clip size is saved. The clip is restored from origin
                                // 0,0, so callers draw with a clip that starts at the top-left
                                // corner.
                                int clipWidth = g.getClipWidth();

                                int clipHeight = g.getClipHeight();

                                int abs = Math.abs(num);

                                int len;
                                // Digit count for up to three digits. The sign is not counted
                                // here; it adds its own 5 pixels.
                                if(abs < 10)
                                    len = 1;
                                else
                                if(abs < 100)
                                    len = 2;
                                else
                                    len = 3;

                                if((anchor & 8) == 8) {
                                    x -= len * 7;
                                    if(num < 0)
                                        x -= 5;
                                }
                                if((anchor & 0x20) == 32)
                                    y -= 10;
                                if(num < 0)
                                {

                                                 Geometry.drawHLine(g, x, y + 5, 4, 0xffffff);
                                                 Geometry.drawHLine(g, x + 1, y + 1 + 5, 4, 0);
                                                 x += 5;

                                }
                                for(int place = 0; place < len; place++)
                                {

                                                 // 当前位的位值（10 的幂）
                                                 int val = 1;
                                                 // val is 10 to the power of the number of digits
                                                 // still to the right, so for len 3 it is 100, then
                                                 // 10, then 1.
                                                 for (int k = 0; k < len - place - 1; k++)
                                                     val *= 10;

                            int digit = abs / val;
                            abs -= digit * val;
                            // The 7 by 10 clip shows a single glyph of the strip. Shifting the
                            // strip left by digit * 7 puts the wanted digit inside that window.
                            // Anchor 20 is TOP|LEFT.
                            g.setClip(x, y, 7, 10);
                            g.clipRect(x, y, 7, 10);
                            g.drawImage(numberImage, x - digit * 7, y, 20);
                            x += 7;
                        }

                        g.setClip(0, 0, clipWidth, clipHeight);
                        g.clipRect(0, 0, clipWidth, clipHeight);

        }

                 /**
                  *  把人踢下车.
                  *
                  * @param car
                  */
                 protected final Pedestrian ejectDriver(Car car)
                 {
                                 // Takes the driver out of car and puts it on the map beside the
                                 // car, then returns that driver. For an empty car it returns null
                                 // and changes nothing.
                                 Point p = scratchPoint;
                                 Pedestrian ped = car.getDriver();
                                 if(ped != null)
                                 {

                                                 // The offsets below, chosen by the car's heading,
                                                 // move the point from the car's anchor-0 point to a
                                                 // spot beside the car. The pedestrian is then placed
                                                 // there with anchor 8.
                                                 car.getAnchorPoint(p, 0);
                                         switch(car.getDirection())
                                         {

                                                 case 0: // '\0'
                                                         p.x += 3;
                                                         p.y += 17;
                                                         break;

                                                 case 1: // '\001'
                                                         p.x += 8;
                                                         p.y += 6;
                                                         break;

                                                 case 2: // '\002'
                                                         p.x += 17;
                                                         p.y += 4;
                                                         break;

                                                 case 3: // '\003'
                                                         p.x += 29;
                                                         p.y += 6;
                                                         break;

                                                 case 4: // '\004'
                                                         p.x += 31;
                                                         p.y += 17;
                                                         break;

                                                 case 5: // '\005'
                                                         p.x += 28;
                                                         p.y += 28;
                                                         break;

                                                 case 6: // '\006'
                                                         p.x += 18;
                                                         p.y += 31;
                                                         break;

                                                 case 7: // '\007'
                                                         p.x += 7;
                                                         p.y += 28;
                                                         break;

                                         }

                                    // Power is zeroed so the empty car stops. Both links are
                                    // cleared so that neither side still points at the other.
                                    car.setPower(0);
                                    car.setDriver(null);
                                    ped.setCar(null);
                                    ped.setVisible(true);
                                    // assignDriver detached the rider from the map, so it is
                                    // attached again here before it can be drawn or collide.
                                    ped.setParent(cityMap);
                                         ped.placeAt(p, 8);

                                         // A non-player driver goes back into characters, so
                                         // updateGame moves it and updateNpcs drives it again. For
                                         // the player, clearing playerCar hands input and the
                                         // camera back to the pedestrian.
                                         if(ped != player)
                                                 characters.addElement(ped);
                                         else
                                                 playerCar = null;

                                }
                                 return ped;

                }

                 protected final void showGameOver()
                 {
                                // canContinue is set so that OK on the game-over box leads to the
                                // main menu rather than back to play. showDialog pauses the game.
                                canContinue = true;
                                showDialog(null, "游戏结束", 40);
                }

                 /**
                  * Nearest car for an NPC to take. The player's car and cars at health 5 or less
                  * are skipped; occupied cars count. Returns null when no car qualifies.
                  */
                 protected final Car findNearestVehicle(Pedestrian p)
                 {
                                 // Distances are squared and measured from p's anchor-8 point. The
                                 // search starts from the bound 9999999, so a car qualifies only
                                 // when its squared distance is below that.
                                 Point point = scratchPoint;
                                p.getAnchorPoint(point, 8);
                                 int nearest = 9999999;
                                 /** 最近的车*/
                                 Car found = null;
                                 for(int i = 0; i < vehicles.size(); i++)
                                 {

                                                 int distance;
                                                 Car car = (Car)vehicles.elementAt(i);
                                                 // The health test uses the same threshold of 5 at
                                                 // which updateGame disables a car, so NPCs are never
                                                 // sent to a disabled car.
                                                 if(car != playerCar && car.health > 5 && (distance = car.distanceSquaredTo(point)) < nearest)
                                                 {

                                                                 nearest = distance;
                                                                 found = car;
                                                         }

                                }
                                 return found;
                }

    /**
     * 处理一个按键或命令动作
     */
    final void handleCommand(int action) {
        // Single entry point for every queued action code, chosen by screenState. Codes: 0 sound,
        // 1-9 keypad digits, 10-13 left, up, right and down, 14 star, 15 pound, 16 fire or Select,
        // 17 Yes or Change, 18 No, OK or Back, 19 the menu prompt. It runs only on the game
        // thread, through processEvents.
        if (finished) {
            return;
        }
        // Play screen: movement, fire, getting in and out of cars, help and the return-to-menu
        // prompt.
        if (screenState == 4) {
            // Key 0 toggles the music. soundMessageTimer ends at 4 because the screen is 4 here,
            // so drawHud shows the new state for the next four HUD paints.
            if (action == 0) {
                if (soundOn) {
                    SoundPlayer.stopSound();
                    soundOn = false;
                } else {
                    soundOn = true;
                    SoundPlayer.playSound();
                }
                soundMessageTimer = 1;
                if (screenState == 4) {
                    soundMessageTimer = 4;
                }
            }
            switch (action) {
                // The keypad follows the direction numbering: 1→7, 2→0, 3→1, 4→6, 6→2, 7→5, 8→4,
                // 9→3. On foot a press sets power 1 and acceleration 1, so updateGame keeps adding
                // power while the key is held, and releaseKey undoes both. In a car the key goes
                // to steer, which speeds up, slows down or turns relative to the heading.
                case 1:
                    if (playerCar == null) {
                        player.setPower(1);
                        player.rotateIfPowered(7);
                        acceleration = 1;
                    } else {
                        playerCar.steer(7);
                    }
                    break;
                case 2:
                case 11:
                    if (playerCar != null) {
                        playerCar.steer(0);
                    } else {
                        player.setPower(1);
                        player.rotateIfPowered(0);
                        acceleration = 1;
                    }
                    break;
                case 3:
                    if (playerCar == null) {
                        player.setPower(1);
                        player.rotateIfPowered(1);
                        acceleration = 1;
                    } else {
                        playerCar.steer(1);
                    }
                    break;
                case 4:
                case 10:
                    if (playerCar != null) {
                        playerCar.steer(6);
                    } else {
                        player.setPower(1);
                        player.rotateIfPowered(6);
                        acceleration = 1;
                    }
                    break;
                // Firing needs ammo. The pedestrian's fire() or the car's shoot() is called, and
                // autoAim(player) then finds and damages the target.
                case 5:
                case 16:
                    if (playerCar == null) {
                        if (player.hasAmmo()) {
                            player.fire();
                            autoAim(player);
                        }
                    } else if (player.hasAmmo()) {
                        playerCar.shoot();
                        autoAim(player);
                    }
                    break;
                case 6:
                case 12:
                    if (playerCar != null) {
                        playerCar.steer(2);
                    } else {
                        player.setPower(1);
                        player.rotateIfPowered(2);
                        acceleration = 1;
                    }
                    break;
                case 7:
                    if (playerCar == null) {
                        player.setPower(1);
                        player.rotateIfPowered(5);
                        acceleration = 1;
                    } else {
                        playerCar.steer(5);
                    }
                    break;
                case 8:
                case 13:
                    if (playerCar != null) {
                        playerCar.steer(4);
                    } else {
                        player.setPower(1);
                        player.rotateIfPowered(4);
                        acceleration = 1;
                    }
                    break;
                case 9:
                    if (playerCar == null) {
                        player.setPower(1);
                        player.rotateIfPowered(3);
                        acceleration = 1;
                    } else {
                        playerCar.steer(3);
                    }
                    break;
                // Star key: gets out of the current car, or into a nearby car standing still; see
                // enterCar.
                case 14:
                    enterCar();
                    break;
                // Pound key: help. pauseGame freezes the timers, and state 8 makes the form's OK
                // resume play.
                case 15:
                    pauseGame();
                    setScreen(8);
                    showForm("如何操作", helpText);
                    break;
                // Code 19 comes from the left soft key or from run() when play is covered. A null
                // body makes this the return-to-menu prompt.
                case 19:
                    showConfirm("返回主菜单", null);
                    break;
                default:
                    break;
            }
            return;
        }
        // Confirm box. Yes on the exit prompt (body set) ends the program; Yes on the menu prompt
        // (body null) goes to the main menu. No goes back to play or to the menu. Both paths
        // remove the two commands first.
        if (screenState == 9) {
            if (action == 17) {
                removeCommand(confirmCommand);
                removeCommand(actionCommand);
                if (bodyText != null) {
                    finished = true;
                } else {
                    setScreen(3);
                    // This resumeGame balances the pauseGame in showConfirm. The timers are not
                    // read again until startMission resets them.
                    resumeGame();
                }
            } else if (action == 18) {
                removeCommand(confirmCommand);
                removeCommand(actionCommand);
                if (bodyText == null) {
                    setScreen(4);
                    // Clearing the interruption mark lets paint restart the music; see
                    // soundRestorePending.
                    if (interrupted) {
                        interrupted = false;
                    }
                } else {
                    setScreen(3);
                }
                resumeGame();
            }
            return;
        }
        // Form over play, either help or a briefing. Either answer brings back the canvas, returns
        // to play and resumes, balancing the pause taken when the form opened.
        if (screenState == 8) {
            if (action == 17 || action == 18) {
                if (alertForm != null) {
                    alertForm = null;
                    Display.getDisplay(midlet).setCurrent(this);
                }
                setScreen(4);
                resumeGame();
            }
            return;
        }
        if (screenState == 3) {
            switch (action) {
                case 2:
                case 11:
                    // Up wraps from the first row to the last: with 6 rows, 0 becomes 6 and then
                    // 5.
                    if (selectedIndex == 0) {
                        selectedIndex = menuItemCount;
                    }
                    selectedIndex--;
                    break;
                case 5:
                case 16:
                    // With the continue row present, every index is one higher than in the
                    // five-row menu below.
                    if (menuItemCount == 6) {
                        switch (selectedIndex) {
                            case 0:
                                // loadProgress and newGame both end in startMission, which leaves
                                // the menu for play.
                                loadProgress();
                                break;
                            case 1:
                                newGame();
                                break;
                            case 2:
                                showOptions();
                                break;
                            // Help and About from the menu open a form without leaving state 3.
                            // The form's OK arrives as action 18 and is handled by the default
                            // branch below.
                            case 3:
                                showForm("如何操作", helpText);
                                break;
                            case 4:
                                showAbout();
                                break;
                            case 5:
                                showConfirm("退出游戏", "确认？");
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    switch (selectedIndex) {
                        case 0:
                            newGame();
                            break;
                        case 1:
                            showOptions();
                            break;
                        case 2:
                            showForm("如何操作", helpText);
                            break;
                        case 3:
                            showAbout();
                            break;
                        case 4:
                            showConfirm("退出游戏", "确认？");
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                case 13:
                    // Down wraps from the last row back to 0.
                    selectedIndex++;
                    if (selectedIndex == menuItemCount) {
                        selectedIndex = 0;
                    }
                    break;
                default:
                    // Any other code lands here, notably 18 from the OK of a help or about form.
                    // It shows the canvas again and puts back the Select command that showForm
                    // removed.
                    if (alertForm != null) {
                        alertForm = null;
                        Display.getDisplay(midlet).setCurrent(this);
                        addCommand(actionCommand = new Command("选择", Command.SCREEN, 1));
                    }
                    break;
            }
            // Redraws the menu at once so the new selection shows.
            repaintScreen();
            return;
        }
        if (screenState == 10) {
            // OK on the game-over box, the ending or another message. canContinue decides where it
            // leads, and resumeGame balances the pause taken when the box opened.
            if (action == 18) {
                removeCommand(actionCommand);
                // The ending is shown in a form: closing it shows the canvas again.
                if (alertForm != null) {
                    alertForm = null;
                    Display.getDisplay(midlet).setCurrent(this);
                }
                if (canContinue) {
                    setScreen(3);
                } else {
                    setScreen(4);
                }
                resumeGame();
            }
            return;
        }
        if (screenState == 12) {
            // Change toggles the sound at once: music starts or stops immediately and paint
            // redraws the label.
            if (action == 17) {
                if (soundOn) {
                    SoundPlayer.stopSound();
                    soundOn = false;
                } else {
                    soundOn = true;
                    SoundPlayer.playSound();
                }
                repaint();
                return;
            }
            // Back removes both commands and nulls them, so setScreen(3) starts from an empty pair
            // before it adds Select.
            if (action == 18) {
                removeCommand(confirmCommand);
                confirmCommand = null;
                removeCommand(actionCommand);
                actionCommand = null;
                setScreen(3);
            }
        }
    }

                 /**
                  * Handles key releases, which arrive as event type 2 carrying the same action
                  * code as the press. Only play reacts: releasing any direction key stops
                  * acceleration and, on foot, stops the walk. In a car the current power is kept,
                  * so the car keeps moving at its speed. Fire and the other codes have no release
                  * action.
                  */
                 final void releaseKey(int keyCode) {
        if (finished) {
            return;
        }

                 if(screenState == 4)
                 {

                                 switch(keyCode)
                                 {

                                         default:
                                                 break;

                                         case 1: // '\001'
                                         case 2: // '\002'
                                         case 3: // '\003'
                                         case 4: // '\004'
                                         case 6: // '\006'
                                         case 7: // '\007'
                                         case 8: // '\b'
                                         case 9: // '\t'
                                         case 10: // '\n'
                                         case 11: // '\013'
                                         case 12: // '\f'
                                         case 13: // '\r'
                                                 acceleration = 0;

                                                 if(playerCar == null)
                                                         player.setPower(0);
                                         break;

                                }

                        }

                }

                 /**
                  * 是否有存档
                  *
                  * @return boolean
                  */
                 final boolean hasSavedGame()
                 {
                                 // Opens the store with create set, so this also makes an empty
                                 // store when none exists. Any error counts as no save, and the
                                 // store is closed in finally whenever it was opened.
                                 boolean found = false;
                                 RecordStore rs = null;
                                 try
                                 {

                                                  rs = RecordStore.openRecordStore("洛城危机", true);
                                                 found = rs.getNumRecords() != 0;

                                } catch(Exception e)
                                {
                                                }
                                finally
                                {
                            try {
                                if (rs != null) {
                                    rs.closeRecordStore();
                                }
                            } catch (Exception e1) {
                            }
                        }

                        return found;

        }


                 /**
                  *  游戏是否暂停
                  */
                protected final boolean isPaused() {
            // True while at least one pauseGame call has no matching resumeGame.
            if (pauseDepth > 0) {
                                 return true;

                         } else
                         {

                                        return false;
                        }
                }

                 protected final void loadWorld()
        {
                // Builds the city and the player once at start-up, calling the garbage collector
                // between the large image loads.
                Pedestrian.loadPedestrianImages();
                 System.gc();
                 Car.loadCarImages();
                 System.gc();
                 cityMap = new TileWorld();
                 cityMap.setViewBounds(0, 0, screenWidth - 1, screenHeight - 1);
                 // One Tile per type 0-18, shared by every cell of that type.
                 tileTypes = new Tile[19];
                 for(int i = 0; i < 19; i++)
                 {

                                 tileTypes[i] = new Tile();
                                 tileTypes[i].setType(i);

                                }

                 // These six types block movement in moveEntity; every other type is open ground.
                 tileTypes[8].solid = true;
                 tileTypes[9].solid = true;
                 tileTypes[10].solid = true;
                 tileTypes[13].solid = true;
                 tileTypes[15].solid = true;
                 tileTypes[17].solid = true;
                 // A grid of 32 by 48 cells whose cell size comes from tile type 0.
                 cityMap.initGrid(32, 48, tileTypes[0].getHeight(), tileTypes[0].getWidth());

                // One letter per cell, row by row, 32 per row; the loops read 32 * 48 = 1536
                // letters. A letter's offset from 'a' is its tile type, so only the letters 'a' to
                // 's' (types 0-18) are valid.
                String s = "nkcdnnnnncdiiicdniknincdknnkkcdkaaegaaaaaegaaaegaaaaaaegaaaaaegabbfhbbqbbfhbbbfhbbqbbbfhbbqbbfhbkncdiksjkcdknjcdiksknjcdiksincdjnncdjnoincdjjkcdjnonincdjnojncdkkncdkkokkcdnjicdkkojiicdkkonkcdjaaegaalaaegaaaegaalaaaegaalaaegabbfhbbqbbfhbqbfhbbqbbbfhbbqbbfhbnkcdikoikcdjsicdikokkicdiisijcdjnjcdjnojkcmalamdjncaaamdkiokkcdkjkcdkiokkcdjkicdkkskjncdikojkcdjincmaalaammaaammaalaaammaalaamdkiicdknojkcdikicdjkoikkcdiiojicdikkcdinokkcdjnicdkkoijicdjjoiicdiaaegaalaaegaaaegaalaaammaalaaegabbfhbbqbbfhbbbfhbbmmmmmmbbqbbfhbnkcdniskjcdknkcdjkcbbbmdjisjjcdjnncdkkokkcdjkncdjnsnincdnnojicdjnkcdinoincdkijcdknojnicdikoikcdkiicmaalaammaaammaalaaammaalaamdinkcdkkokkcdkikcdinokkjcdknojkcdjnjcdjkoikcdinkcdjnonjicdnnoincdinkcdknokicdnkicdnkokiicdnkonicdjaaegaalaaegaaaegaalaaaegaalaaegabbfhbbqbbfhbbbfhbbqbbbfhbbqbbfhbjncdjnskncdjjjcdjisikjcdknsijcdinicdniokkcdkjkcdiicaaamdjjojicdjkjcdjjokkcdnjjcdkjoikicdjnokjcdknkcdknonjcmaaammaadjjicdnjoijcdiaammaalaammmmmmmmmmaaammaalaammabbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbnnkkknninnniknknknkjiiikkinikkjipppppppppppppppppppppppppppppppppmmmmmmmmmpppppppppppppppppppppppmmpmmmmmmpppppppppppppppmmmmmppppppppppprppmpmmmmmmmppppmpppmpppppppppppppmmmmmpmmpmmmppmmmpmpppmmmmpmmpppmpmpmmmpppppppmpmmmpppmppmpmmpppmmmpmmmmmpmmppmppppppppppmmmppppmpppppppmpmpppmmpmmppppmmmppppppmpmpppppmmmppppmpmppppmmppppmpppmpmppmmmmmmmpppmmmppppmmmpmmmpppmmmpppppppppppmmmmmpppppmmmpmpppppmppppppppppppppmmpppppppppmpppmmmppmpmpmpmmmmpppmpppmpmmmmmpppmmmppmmmmmmmmmmpppmpppmmmpmpmpppprpppmmpmpmppmmmmmmpppprpppppppppppppprpppppppppppppp";
                 char cArr[] = s.toCharArray();
                 for(int row = 0; row < 48; row++)
                 {

                         for(int column = 0; column < 32; column++)
                         {

                                 // Example: 'n' - 'a' = 13, one of the solid types.
                                 int type = cArr[row * 32 + column] - 'a';
                                 cityMap.setTile(column, row, tileTypes[type]);

                                }

                }

                         cityMap.setGroundLine(1920);
                         cityMap.scrollTo(456, 214);
                         // Player limits: power 0 to 3, ammo up to 99 and health up to 50.
                         player = new Pedestrian(0);
                         player.setMinPower(0);
                         player.setMaxPower(3);
                         player.setMaxAmmo(99);
                         player.setMaxHealth(50);
                         // playerHealth carries the player's health between missions;
                         // nextMission stores player.health into it. It is 50 for a new game.
                         player.setHealth(playerHealth);
                         player.setParent(cityMap);
                         // A first position only; loadMission places the player at each mission's
                         // start.
                         player.placeAt(60, 60, 8);
                         System.gc();

        }

                 /**
                  * Returns the fields of one mission's CSV row as strings. There are 22 rows,
                  * indexes 0-21; a larger index throws ArrayIndexOutOfBoundsException. The field
                  * layout is the one loadMission reads.
                  */
                 protected final Vector loadMissionData(int missionIndex) {
                                 // Row 0 reads as: start 570,2070 on foot (-1), goal 0,0, 90
                                 // seconds, type 5, a skipped field, 0 traffic cars, a skipped
                                 // field, 0 placed cars, then 6 pedestrians of 7 fields each and 6
                                 // pickups of 3 fields each.
                                 return splitCsv((new String[]{
                                                          "570,2070,-1,0,0,90,5,0,0,0,0,6,1,386,2004,0,2,0,8001,1,386,2035,0,2,0,8002,1,386,2071,0,2,0,8003,1,264,2069,0,2,0,8004,1,208,2011,0,2,0,8005,1,153,2073,0,0,0,8006,6,4,575,1990,4,575,2015,4,575,2040,4,75,1990,4,75,2015,4,75,2040",
                                                          "200,200,-1,-1,9003,90,1,0,0,0,4,3,167,780,2,0,4,9001,3,1578,1439,10,0,4,9002,0,593,909,0,0,-1,9003,3,396,876,3,0,4,9004,0,0,150,150,0,0,0,8001,0",
                                                          "593,909,0,1590,1764,90,0,0,0,0,3,2,167,780,2,0,4,9001,1,1578,1439,10,0,4,9002,3,396,876,3,0,4,9004,7,0,875,955,0,0,0,8001,0,925,955,0,0,0,8002,0,655,1171,0,0,0,8003,0,1110,1234,0,0,0,8004,0,1325,1413,0,0,0,8005,0,1325,1461,0,0,0,8006,0,1106,1713,0,0,0,8007,2,4,435,930,4,460,930",
                                                          "1600,1730,-1,8001,-1,80,2,0,0,0,1,0,1600,1700,0,0,-1,9003,2,8,1590,1764,11,3,0,8001,0,1600,1660,0,3,0,8002,3,4,1820,1550,3,1820,1600,4,1820,1650",
                                                          "1600,1730,-1,-1,9001,80,4,0,0,0,2,1,1590,1764,19,0,5,9001,0,1600,1700,0,0,-1,9003,1,6,1600,1660,0,5,0,8001,0,4,1820,1550,3,1820,1600,4,1820,1650",
                                                          "900,1740,0,1225,566,80,0,0,0,0,5,1,1778,904,0,0,-1,9001,2,1388,705,0,0,-1,9002,3,167,780,0,0,-1,9005,4,1323,580,0,0,-1,9004,3,1120,643,0,0,-1,9003,8,16,1096,669,-1,0,-1,9007,3,1132,550,-1,0,-1,9015,10,1126,1011,-1,0,-1,9011,16,947,853,-1,0,-1,9008,16,1323,843,-1,0,-1,9010,16,1332,550,-1,0,-1,9009,16,1016,465,-1,0,-1,9013,16,847,665,-1,0,-1,9012,2,3,90,1450,4,600,40",
                                                          "1225,566,0,-1,9001,80,4,0,0,0,5,3,167,780,0,0,-1,9005,1,1105,566,6,0,5,9001,2,1385,713,0,0,-1,9002,4,1429,829,0,0,-1,9004,3,1025,860,0,6,-1,9003,8,6,1146,560,0,2,0,8001,6,1146,588,0,2,0,8002,6,1316,560,0,6,0,8004,6,1316,588,0,6,0,8005,6,1159,570,0,2,0,8003,16,1143,375,-1,0,-1,9017,15,1319,469,-1,0,-1,9018,16,1329,849,-1,0,-1,9019,2,3,90,1450,4,600,40",
                                                          "1227,972,0,386,1645,90,0,0,0,0,2,4,387,1500,0,2,-1,9001,1,387,1732,0,2,-1,9002,12,6,357,1469,0,0,0,8001,6,422,1475,0,0,0,8002,6,357,1759,0,0,0,8003,6,422,1759,0,0,0,8004,16,1154,963,-1,0,-1,9020,16,1152,907,-1,0,-1,9021,16,1349,1131,-1,0,-1,9022,16,1399,1134,-1,0,-1,9023,6,387,1640,0,0,0,8005,16,389,1462,-1,0,-1,9024,16,545,1766,-1,0,-1,9025,15,544,1819,-1,0,-1,9026,3,4,20,886,4,576,50,4,1860,110",
                                                          "140,2798,-1,85,-1,120,5,0,0,0,0,8,6,451,2793,0,0,0,19,6,448,2486,0,4,0,23,6,325,2548,0,2,0,30,6,200,2618,0,2,0,33,6,274,2437,0,6,0,36,13,80,2311,0,0,0,85,16,286,2237,-1,0,-1,9027,6,392,2370,0,5,0,26,4,3,455,2272,4,90,2720,4,455,2237,4,70,2500",
                                                          "386,1645,-1,-1,9001,90,4,0,0,0,3,2,375,1732,0,6,-1,9002,3,378,1792,22,2,4,9003,0,390,1574,21,0,7,9001,6,6,374,1575,0,3,0,8001,6,374,1675,0,1,0,8002,16,360,1378,-1,0,-1,9029,16,421,1500,-1,0,-1,9030,16,241,1209,-1,0,-1,9031,16,240,1739,-1,0,-1,9032,3,4,20,886,4,576,50,4,1860,110",
                                                          "1227,972,0,8001,-1,90,2,0,0,0,1,1,395,1591,21,0,-1,9001,10,9,375,1574,21,0,0,8001,16,952,1148,-1,0,-1,9034,16,540,1139,-1,0,-1,9035,16,241,960,-1,0,-1,9036,16,655,1678,-1,0,-1,9037,16,1325,1380,-1,0,-1,9038,16,961,660,-1,0,-1,9039,16,539,659,-1,0,-1,9040,16,1739,1143,-1,0,-1,9041,16,841,896,-1,0,-1,9042,6,3,600,30,3,1900,1430,4,1227,573,4,50,900,4,1900,120,4,600,30",
                                                          "1115,583,-1,9043,-1,120,5,0,0,0,1,5,1110,700,-1,4,-1,5,13,6,1110,817,-1,0,-1,4,0,1109,639,-1,4,-1,2,0,1110,516,-1,3,-1,1,6,388,1115,20,0,-1,10,6,392,907,20,0,-1,11,6,386,1185,20,0,-1,12,4,325,926,20,0,-1,14,4,452,929,20,0,-1,15,4,390,825,20,0,-1,16,4,474,1183,20,0,-1,17,6,390,973,20,0,-1,9,0,989,695,-1,6,-1,3,16,389,1050,20,0,-1,9043,6,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411,4,1860,110",
                                                          "1110,1038,0,-1,9001,180,4,0,8,0,5,6,148,151,1,2,5,9001,2,221,776,0,-1,-1,9044,6,932,312,0,-1,-1,9045,9,1341,802,0,-1,-1,9046,8,946,1584,0,-1,-1,9047,0,4,4,1900,1430,4,1227,573,4,50,900,4,1900,120",
                                                          "1500,150,0,744,1766,120,0,0,0,0,1,3,1674,148,-1,2,-1,20,15,13,802,1718,-1,1,-1,2,13,803,1800,-1,3,-1,4,13,687,1800,-1,5,-1,3,13,684,1719,-1,7,-1,1,10,746,1754,14,0,-1,10,0,387,1795,-1,0,-1,14,16,1130,1752,-1,0,-1,9049,16,1128,1816,-1,0,-1,9050,16,920,1464,-1,0,-1,9052,16,874,1427,-1,0,-1,9051,16,576,1467,-1,0,-1,9053,16,618,1422,-1,0,-1,9054,7,901,1671,14,0,-1,7,7,595,1680,14,0,-1,5,16,1133,1570,-1,0,-1,9048,5,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411",
                                                          "751,2736,-1,86,-1,270,5,0,0,0,0,11,6,808,2468,0,4,0,73,6,769,2321,0,6,0,76,6,748,2130,0,4,0,77,6,982,2289,0,7,0,78,6,1225,2473,0,7,0,81,6,1223,2126,0,6,0,82,13,1352,2311,0,6,0,86,6,1183,2300,0,6,0,83,16,1359,2188,-1,0,-1,9055,6,988,2123,0,2,0,79,16,979,2488,-1,0,-1,9056,7,3,680,2666,4,680,2700,4,807,2700,4,1344,2482,4,1900,411,4,1310,2188,3,1000,2490",
                                                          "744,1766,-1,22,-1,80,2,0,0,0,4,3,1674,148,-1,2,-1,20,2,1237,1764,0,2,-1,9060,3,942,1528,0,0,-1,9059,0,642,1620,0,0,-1,9058,12,0,1109,1675,-1,0,-1,13,12,1112,1529,-1,0,-1,12,0,1309,1595,-1,0,-1,14,13,842,1736,-1,1,-1,2,13,825,1772,-1,3,-1,4,13,892,1816,-1,5,-1,3,13,896,1712,-1,7,-1,1,16,649,1691,-1,0,-1,9057,10,898,1750,14,0,-1,10,14,956,1752,0,2,-1,22,16,952,1687,-1,0,-1,9061,16,1143,1749,-1,0,-1,9062,6,3,600,30,3,1900,1430,4,1227,573,4,50,900,4,1900,120,4,600,30",
                                                          "175,1700,0,1596,1172,60,0,0,0,0,1,7,938,1528,0,0,-1,9078,14,14,1595,1163,0,0,-1,6,16,1434,1151,0,0,-1,9063,16,1438,1189,0,0,-1,9065,16,1591,1514,0,0,-1,9068,4,1750,701,0,0,-1,15,16,1608,974,0,0,-1,9067,3,1733,1180,0,0,-1,9074,16,1541,1394,0,0,-1,9069,16,1541,1479,0,0,-1,9076,16,1631,1483,0,0,-1,9077,16,1636,1399,0,0,-1,9070,16,1539,949,0,0,-1,9073,16,1466,862,0,0,-1,9064,16,1802,845,0,0,-1,90666,6,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411,4,1860,110",
                                                          "1596,1172,-1,6,-1,80,5,0,0,0,1,5,1545,1166,0,4,-1,5,13,0,714,923,-1,0,-1,4,0,745,881,-1,6,-1,3,0,1033,700,-1,4,-1,2,0,1395,889,-1,3,-1,1,7,1589,638,0,0,-1,9,4,1596,709,0,0,-1,16,10,1591,820,0,0,-1,11,4,1589,958,0,0,-1,15,4,1586,1064,0,0,-1,14,4,1504,1165,0,0,-1,17,7,1680,1171,0,0,-1,10,10,1596,1267,0,0,-1,12,14,1592,1172,0,0,-1,6,0,6,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411,4,1860,110",
                                                          "280,412,-1,1226,1594,70,0,0,0,0,4,6,216,262,7,1,7,114,5,346,454,0,1,-1,105,8,1111,1513,0,2,-1,134,7,650,1440,8,1,7,119,14,6,1293,1596,0,2,0,138,6,1109,1618,0,0,0,139,6,1182,1467,0,6,0,140,6,1088,1746,0,6,0,141,6,1374,1534,0,6,0,142,16,1331,1571,-1,0,-1,9080,16,1091,1528,-1,0,-1,9081,16,1132,1750,-1,0,-1,9082,16,1113,1370,-1,0,-1,9083,16,974,1444,-1,0,-1,9079,16,680,1441,-1,0,-1,9084,16,549,1750,-1,0,-1,9085,16,649,1692,-1,0,-1,9086,16,849,1839,-1,0,-1,9087,5,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411",
                                                          "1052,2803,-1,32,-1,185,5,0,0,0,0,18,0,1723,2599,0,4,0,102,0,1532,2552,0,4,0,103,0,1766,2255,0,4,0,104,0,1227,2666,0,4,0,105,6,1766,2076,0,4,0,23,6,1649,2191,0,6,0,24,6,1519,2364,0,2,0,27,6,1658,2508,0,3,0,28,6,1636,2783,0,6,0,29,6,1286,2783,0,0,0,30,13,1644,2068,0,6,0,32,6,1109,2662,0,4,0,31,16,1160,2802,-1,0,-1,9088,16,1335,2655,-1,0,-1,9089,16,1785,2389,-1,0,-1,9090,16,1633,2268,-1,0,-1,9091,16,1512,2052,-1,0,-1,9092,0,1457,2800,0,4,0,101,9,3,970,2660,4,970,2690,4,970,2720,4,970,2750,4,970,2780,3,1494,2664,4,1520,2664,3,1695,2361,4,1733,2361",
                                                          "1226,1594,-1,1711,108,60,0,0,0,0,8,5,1280,1594,0,2,-1,49,4,1590,354,-1,2,-1,9111,3,1769,252,-1,2,-1,9112,7,1841,255,0,5,-1,89,6,1802,320,-1,2,-1,9114,3,1453,123,0,0,-1,9110,1,1451,157,-1,0,-1,9109,6,1453,89,0,0,-1,66,13,6,13,0,0,0,0,0,0,0,0,0,0,0,0,16,1607,325,-1,0,-1,9097,16,1572,320,-1,0,-1,9102,16,1766,219,-1,0,-1,9107,6,1773,185,0,6,0,99,16,1838,222,-1,0,-1,9099,16,1804,188,-1,0,-1,9106,6,1840,180,0,5,0,64,16,1800,147,-1,0,-1,9095,16,1804,291,-1,0,-1,9096,16,1471,142,-1,0,-1,9100,16,1473,103,-1,0,-1,9101,2,4,1900,411,4,1860,110",
                                                          "1721,102,-1,8001,-1,120,2,0,0,0,3,2,1369,119,6,6,-1,9001,0,1819,51,0,4,-1,9002,3,1895,382,-1,6,-1,9115,12,6,1769,63,0,4,0,8002,6,1836,180,0,4,0,8004,6,1751,163,0,4,0,8005,15,1689,121,6,6,0,8001,6,1618,73,0,4,0,8006,16,1535,156,-1,0,-1,9113,16,1534,86,-1,0,-1,9110,16,1340,161,-1,0,-1,9111,16,1336,75,-1,0,-1,9112,16,1444,84,-1,0,-1,9109,16,1443,154,-1,0,-1,9108,6,1622,172,0,1,0,8003,5,3,175,30,3,1900,900,4,1270,990,4,50,420,4,1900,411"
                                               })[missionIndex]);
         }

                 /**
                  * Splits at commas with no quoting or trimming, and keeps empty fields: "1,,2"
                  * gives "1", "" and "2", and a trailing comma gives a final empty string. A null
                  * string gives an empty vector, while an empty string gives one empty field.
                  */
                 protected final Vector splitCsv(String s) {
            Vector v = new Vector();
                        int i = 0;
            if (s != null) {
                int j;
                do {
                    // j is the next comma, or the end of the string for the last field. The loop
                    // stops once the end has been used.
                    if ((j = s.indexOf(',', i)) == -1) {
                        j = s.length();
                    }
                    try {
                        v.addElement(s.substring(i, j));
                    } catch (Exception exception) {
                    }
                    i = j + 1;
                } while (j < s.length());
            }
            return v;
        }

                 protected final Vector getConfigValues(String token)
                 {

                                // Each tuning value comes from the app property of the same name
                                // when present, else from the built-in default. Car fields are
                                // type, max health, max power and an unused fourth; human fields
                                // are kind, max health, flags and an unused fourth. An unknown key
                                // with no property yields an empty vector, and the spawn methods
                                // then fail on elementAt(0).
                                String s;
                                // Flag values combine the bits used elsewhere: 129 is 128 + 1, and
                                // TC-Human16's 513 is 512 + 1, which spawnCharacter turns into the
                                // kind updateNpcs treats as a sniper.
                                if((s = midlet.getAppProperty(token)) == null)
                                        if(token.equals("TC-Car0"))
                                                s = "0,15,6,0";
                                        else
                                        if(token.equals("TC-Car1"))
                                                s = "1,15,5,0";
                                        else
                                        if(token.equals("TC-Car2"))
                                                s = "2,15,7,0";
                                        else
                                        if(token.equals("TC-Car3"))
                                                s = "3,15,5,0";
                                        else
                                        if(token.equals("TC-Car4"))
                                                s = "2,15,4,0";
                                        else
                                        if(token.equals("TC-Car5"))
                                                s = "0,20,6,0";
                                        else
                                        if(token.equals("TC-Car6"))
                                                s = "1,20,5,0";
                                        else
                                        if(token.equals("TC-Car7"))
                                                s = "2,20,7,0";
                                        else
                                        if(token.equals("TC-Car8"))
                                                s = "3,20,5,0";
                                        else
                                        if(token.equals("TC-Car9"))
                                                s = "2,30,4,0";
                                        else
                                        if(token.equals("TC-Human0"))
                                                s = "0,3,0,0";
                                        else
                                        if(token.equals("TC-Human1"))
                                                s = "1,6,1,0";
                                        else
                                        if(token.equals("TC-Human2"))
                                                s = "2,3,128,0";
                                        else
                                        if(token.equals("TC-Human3"))
                                                s = "0,6,129,0";
                                        else
                                        if(token.equals("TC-Human4"))
                                                s = "1,3,4,0";
                                        else
                                        if(token.equals("TC-Human5"))
                                                s = "2,6,5,0";
                                        else
                                        if(token.equals("TC-Human6"))
                                                s = "0,6,17,0";
                                        else
                                        if(token.equals("TC-Human7"))
                                                s = "1,6,21,0";
                                        else
                                        if(token.equals("TC-Human8"))
                                                s = "2,6,149,0";
                                        else
                                        if(token.equals("TC-Human9"))
                                                s = "0,9,33,0";
                                        else
                                        if(token.equals("TC-Human10"))
                                                s = "1,9,49,0";
                                        else
                                        if(token.equals("TC-Human11"))
                                                s = "2,9,161,0";
                                        else
                                        if(token.equals("TC-Human12"))
                                                s = "0,9,225,0";
                                        else
                                        if(token.equals("TC-Human13"))
                                                s = "1,16,17,0";
                                        else
                                        if(token.equals("TC-Human14"))
                                                s = "2,16,145,0";
                                        else
                                        if(token.equals("TC-Human15"))
                                                s = "2,20,37,0";
                                        else
                                        if(token.equals("TC-Human16"))
                                                s = "2,10,513,0";
                                 // A property value, when present, is split the same way and needs
                                 // the same field order.
                                 return splitCsv(s);

        }

                 /**
                  *  移动一个物体
                  *
                  * @param walker 将被移动的物体
                  * @param update 是否要重新更新物体
                  */
                 protected final void moveEntity(Walker walker, boolean update)
                 {
                                 // One movement step for a walker. It optionally advances the
                                 // walker with update(), pushes it off the first overlapping body,
                                 // then off the first nearby solid tile, clamps it inside the map
                                 // and places it. While pushes are added, positions are fixed
                                 // point: pixels times 64.
                                 Point position = entityPoint;
                                 // update=false is used by autoAim to settle a nudged pedestrian
                                 // without running its own movement.
                                 if(update)
                                     walker.update();
                                 walker.getAnchorPoint(position, 8);
                                 // Collision work runs only when the walker has power or an
                                 // earlier push marked it pushed. A stationary, unpushed
                                 // walker goes straight to the edge clamp below. The flag is
                                 // cleared here so that one push is answered once.
                                 if(walker.getPower() > 0 || walker.pushed)
                                 {
                                    Point otherPoint = playerPrevPoint;
                                    walker.pushed = false;
                                    walker.getBoundsInto(viewRect);
                                    // Six fractional bits: pixel 100 becomes 6400.
                                    position.x <<= 6;
                                    position.y <<= 6;

                                                 // Only a walker with power looks for bodies. A
                                                 // pushed walker without power goes straight on to
                                                 // the tile test.
                                                 if(walker.getPower() > 0)
                                                         for(int l = 0; l < cityMap.getChildren().size(); l++)
                                                         {

                                                                 Walker other = (Walker)cityMap.getChildren().elementAt(l);
                                                                 // Skips itself, hidden nodes and dead pedestrians,
                                                                 // then anything whose bounds do not overlap the
                                                                 // walker's.
                                                                 if(walker == other || !other.isVisible() || other.getLayer() == 1 && ((Pedestrian)other).isDead())
                                                                         continue;
                                                                 other.getBoundsInto(tempRect);
                                                                 if(!screenRect.intersect(viewRect, tempRect))
                                                                         continue;
                                                                 // Layer 3 is a health pickup. Only the player or the
                                                                 // player's car collects it: player.heal(10), then
                                                                 // the pickup leaves both pickups and the scene. The
                                                                 // break ends every collision check for this step, so
                                                                 // a pickup and a solid body are never resolved in
                                                                 // the same step. Other walkers pass over pickups.
                                                                 if(other.getLayer() == 3)
                                                                 {

                                                                                if(walker == player || walker == playerCar)
                                                                                {

                                                                                                player.heal(10);
                                                                                                 pickups.removeElement(other);
                                                                                                 other.detach();
                                                                                                 break;

                                                                                }

                                                                                continue;

                                                                 }
                                                                 if(other.getLayer() == 4)
                                                                 {
                                                                                // The player on foot always takes an ammo pack,
                                                                                // while the player's car takes one only while ammo
                                                                                // is below the maximum. Each pack adds 25.
                                                                                if(walker == player || walker == playerCar && player.getAmmo() < player.getMaxAmmo())
                                                                                {

                                                                                                player.addAmmo(25);
                                                                                                 pickups.removeElement(other);
                                                                                                 other.detach();
                                                                                                 break;

                                                                                }
                                                                                continue;
                                                                 }
                                                                 other.getAnchorPoint(otherPoint, 8);
                                                                 otherPoint.x <<= 6;
                                                                 otherPoint.y <<= 6;
                                                                 // Shifting both points left by 6 and the difference
                                                                 // right by 6 gives back the plain pixel offset.
                                                                 // Centres at (100,40) and (90,40) give dx = 10 and
                                                                 // dy = 0.
                                                                 int dx = (position.x - otherPoint.x) >> 6;
                                                                 int dy = (position.y - otherPoint.y) >> 6;
                                                                 int distanceSquared = dx * dx + dy * dy;
                                                                 // Bodies touch when their centres are closer than
                                                                 // the sum of their radii; for example, radii 8 and
                                                                 // 10 need a squared distance below 324.
                                                                 if(distanceSquared >= (walker.getRadius() + other.getRadius()) * (walker.getRadius() + other.getRadius()))
                                                                         continue;
                                                                 // The push is the centre offset, scaled by 64 and
                                                                 // divided by approxSqrt of the scaled squared
                                                                 // distance. It points from the other body toward
                                                                 // this walker.
                                                                 int pushX = dx << 6;
                                                                 int pushY = dy << 6;
                                                                 int length;
                                                                 if((length = Geometry.approxSqrt(distanceSquared << 6)) > 0)
                                                                 {

                                                                                 pushX = (pushX << 6) / length;
                                                                                 pushY = (pushY << 6) / length;

                                                                } else
                                                                 {

                                                                                 // When approxSqrt gives 0, each push component
                                                                                 // becomes 64, -64 or 0 by the sign of the offset.
                                                                                 // With the centres exactly equal both stay 0 and
                                                                                 // there is no push.
                                                                                 if(pushX < 0)
                                                                                         pushX = -64;
                                                                                 else
                                                                                 if(pushX > 0)
                                                                                         pushX = 64;
                                                                                 if(pushY < 0)
                                                                                         pushY = -64;
                                                                                 else
                                                                                 if(pushY > 0)
                                                                                         pushY = 64;

                                                                }
                                                                 // Faster walkers are pushed further: the factor is 2
                                                                 // + power, so a walker at power 3 moves 5/2 times as
                                                                 // far as one at power 0.
                                                                 int shiftX = pushX * (2 + walker.getPower());
                                                                 int shiftY = pushY * (2 + walker.getPower());
                                                                 position.x += shiftX;
                                                                 position.y += shiftY;

                                                                 // A struck pedestrian is marked pushed so it moves
                                                                 // on its own next update even at zero power. It also
                                                                 // loses 2 power and is shoved the opposite way from
                                                                 // the mover.
                                                                 if(other.getLayer() == 1)
                                                                 {

                                                                                 other.pushed = true;

                                                                                 // Only a car at power 3 or more injures the
                                                                                 // pedestrian, 1 damage per contact.
                                                                                 if(walker.getLayer() == 2 && walker.getPower() >= 3)
                                                                                 {

                                                                                                 other.takeDamage(1);

                                                                                                 // Running someone down with the player or the
                                                                                                 // player's car costs 5 reputation when the
                                                                                                 // pedestrian is left not alive with health at or
                                                                                                 // below 0.
                                                                                                 if((walker == player || walker == playerCar) && other.getLayer() == 1 && !((Pedestrian)other).isAlive() && other.health <= 0)
                                                                                                         reputation -= 5;

                                                                                }

                                                                                 // The struck pedestrian is moved by the same shift
                                                                                 // in the opposite direction, then its position is
                                                                                 // turned back into pixels.
                                                                                 other.setPower(other.getPower() - 2);
                                                                                 otherPoint.x -= shiftX;
                                                                                 otherPoint.y -= shiftY;
                                                                                 otherPoint.x >>= 6;
                                                                                 otherPoint.y >>= 6;
                                                                                 other.placeAt(otherPoint.x, otherPoint.y, 8);

                                                                }

                                                                 // Running into a car costs the mover 2 power; the
                                                                 // car itself is not moved.
                                                                 if(other.getLayer() == 2)
                                                                 {

                                                                                 walker.setPower(walker.getPower() - 2);

                                                                }

                                                                 // Only the first overlapping body is settled per
                                                                 // step.
                                                                 break;

                                                         }

                                        // otherPoint now holds the pending position in whole
                                        // pixels for the tile lookup, while position stays in
                                        // fixed point.
                                        otherPoint.x = position.x >> 6;
                                        otherPoint.y = position.y >> 6;
                                        // The cell under the pending position, and the position
                                        // inside that cell, decide whether the neighbouring cells
                                        // are checked as well.
                                        int column = cityMap.columnAt(otherPoint.x);
                                        int row = cityMap.rowAt(otherPoint.y);
                                        Point tileCorner = cityMap.tileOrigin(column, row);
                                        int inTileX = otherPoint.x - tileCorner.x;
                                        int inTileY = otherPoint.y - tileCorner.y;

                                         int radius = walker.getRadius();
                                         int firstColumn = column;
                                         int lastColumn = column;
                                         int firstRow = row;
                                         int lastRow = row;

                                         // The tests assume 60-pixel cells. A walker within its
                                         // radius of its cell's edge also checks the 3 by 3 block
                                         // around that cell, clamped to the grid. With radius 8,
                                         // inTileX 5 widens the search (5 < 8) and inTileX 30 does
                                         // not.
                                         if(inTileX < radius || inTileX > 60 - radius || inTileY < radius || inTileY > 60 - radius)
                                         {

                                                         firstColumn = Math.max(0, column - 1);
                                                         lastColumn = Math.min(cityMap.getColumns() - 1, column + 1);
                                                         firstRow = Math.max(0, row - 1);
                                                         lastRow = Math.min(cityMap.getRows() - 1, row + 1);

                                        }

                                     boolean blocked = false;

                                   // The loops stop at the first blocking tile, so there is at
                                   // most one wall push per step.
                                   for(int tileRow = firstRow; tileRow <= lastRow && !blocked; tileRow++)
                                        for(int tileColumn = firstColumn; tileColumn <= lastColumn && !blocked; tileColumn++) {
                                            Tile tile;

                                            // Tile types marked solid in loadWorld block movement.
                                            // Every other tile is open ground.
                                            if (!(tile = cityMap.tileAt(tileColumn, tileRow)).solid) {
                                                continue;
                                            }

                                            // Each solid tile counts as a circle of radius 31
                                            // around its centre (corner + 30). With walker radius
                                            // 8 the walker touches it below a squared distance of
                                            // 39 * 39 = 1521.
                                            Point corner = cityMap.tileOrigin(tileColumn, tileRow);
                                            otherPoint.x = corner.x + 30;
                                            otherPoint.y = corner.y + 30;
                                            otherPoint.x <<= 6;
                                            otherPoint.y <<= 6;
                                             int dx = (position.x - otherPoint.x) >> 6;
                                             int dy = (position.y - otherPoint.y) >> 6;
                                             int distanceSquared = dx * dx + dy * dy;
                                             if((31 + walker.getRadius()) * (31 + walker.getRadius()) <= distanceSquared)
                                                 continue;
                                             int pushX = dx << 6;
                                             int pushY = dy << 6;
                                             int length;
                                             if((length = Geometry.approxSqrt(distanceSquared << 6)) > 0)
                                             {

                                                             pushX = (pushX << 6) / length;
                                                             pushY = (pushY << 6) / length;

                                            } else
                                            {

                                                                if(pushX < 0)
                                                                    pushX = -64;
                                                                else
                                                                if(pushX > 0)
                                                                     pushX = 64;

                                                                if(pushY < 0)
                                                                    pushY = -64;
                                                                else
                                                                if(pushY > 0)
                                                                     pushY = 64;

                                            }

                                            // Wall pushes are stronger than body pushes: the
                                            // factor is 4 + 2 * power, so 10 at power 3.
                                            int shiftX = pushX * (4 + 2 * walker.getPower());

                                            int shiftY = pushY * (4 + 2 * walker.getPower());

                                            position.x += shiftX;
                                            position.y += shiftY;
                                            // Each wall contact costs 2 power. For the player's
                                            // car, acceleration is also zeroed so a held key stops
                                            // building speed against the wall.
                                            walker.setPower(walker.getPower() - 2);

                                            if(walker == playerCar)
                                            {

                                                                    acceleration = 0;

                                                 }

                                            blocked = true;

                                    }

                                // Back to whole pixels for the redirect and the edge clamp.
                                position.x >>= 6;
                                position.y >>= 6;

                                // A blocked pedestrian with flag 4 is sent toward a point 50
                                // pixels away, one direction clockwise from its heading. Heading 2
                                // gives 3 and the target (x + 50, y + 50); heading 7 wraps to 0,
                                // straight up.
                                if(blocked && walker.getLayer() == 1 && walker.hasFlag(4))
                                {
                                                /**
                                                 * 修改方向
                                                 */
                                                 int dir = walker.getDirection();

                                                 dir ++;
                                                 switch(dir%8)
                                                 {

                                                                case 0:
                                                                    walker.setTarget(position.x, position.y - 50);
                                                                         break;

                                                         case 1: // '\001'
                                                                walker.setTarget(position.x + 50, position.y - 50);
                                                                         break;

                                            case 2: // '\002'
                                                                 walker.setTarget(position.x + 50, position.y);
                                                                 break;

                                            case 3: // '\003'
                                                                 walker.setTarget(position.x + 50, position.y + 50);
                                                                 break;

                                            case 4: // '\004'
                                                                 walker.setTarget(position.x, position.y + 50);
                                                                 break;

                                            case 5: // '\005'
                                                                 walker.setTarget(position.x - 50, position.y + 50);
                                                                 break;

                                            case 6: // '\006'
                                                                 walker.setTarget(position.x - 50, position.y);
                                                                 break;

                                            case 7: // '\007'
                                                                 walker.setTarget(position.x - 50, position.y - 50);
                                                                 break;
                                         }
                                }
                                        }

                                // Applies to every walker, moving or not: the centre stays at
                                // least 5 pixels plus half the walker's size inside the map.
                                if(position.x > cityMap.getWidth() - 5 - walker.getWidth() / 2)
                                        position.x = cityMap.getWidth() - 5 - walker.getWidth() / 2;
                                else
                                if(position.x < 5 + walker.getWidth() / 2)
                                        position.x = 5 + walker.getWidth() / 2;

                                        if(position.y > cityMap.getHeight() - 5 - walker.getHeight() / 2)
                                        position.y = cityMap.getHeight() - 5 - walker.getHeight() / 2;
                                else
                                if(position.y < 5 + walker.getHeight() / 2)
                                        position.y = 5 + walker.getHeight() / 2;

                        // Anchor 8 is the anchor the position was read with, so an unobstructed
                        // walker stays where update() left it.
                        walker.placeAt(position.x, position.y, 8);

        }

         /**
          * Full movement step with update(). updateGame uses it for the player, every car and
          * every pedestrian.
          */
         protected final void updateEntity(Walker walker) {
            moveEntity(walker, true);
        }

                 /**
                  *  生成一个新车
                  *
                  * @param typeId
                  */
         protected final Car spawnVehicle(int typeId) {
            // Creates the car, attaches it to the map and adds it to vehicles so that updateGame
            // moves it. The caller sets its position and driver.
            Car car = new Car(typeId);
                         car.setParent(cityMap);
                         vehicles.addElement(car);
                         return car;
         }

                 /**
                  * 产生一个新车
                  *
                  * @param s 配置键
                  */
         protected final Car spawnCar(String s) {
                                 // The new car is already in vehicles and on the map. It starts at
                                 // its maximum health.
                                 Vector v = getConfigValues(s);
            // Fields 0, 1 and 2 are type, max health and max power; the fourth is ignored.
            // Example: the default TC-Car9 gives a type-2 car with 30 health and max power 4.
            Car car = spawnVehicle(Integer.parseInt((String) v.elementAt(0)));
                         car.setMaxHealth(Integer.parseInt((String) v.elementAt(1)));
                         car.setHealthToMax();
                         car.setMaxPower(Integer.parseInt((String) v.elementAt(2)));
                         return car;
         }

    /**
     * 开始新游戏
     */
    protected final void newGame() {
        // The six-row menu with continue, matching the record saveProgress writes just below.
        setMenuSize(6);
        menuItems[0] = "继续";
        menuItems[1] = "新游戏";
        menuItems[2] = "设置";
        menuItems[3] = "帮助";
        menuItems[4] = "关于";
        menuItems[5] = "退出";
        missionIndex = 0;
        reputation = 0;
        // Same values as the constructor and an empty save: mission 0, reputation 0, health 50 and
        // ammo 40.
        playerHealth = 50;
        playerAmmo = 40;
        saveProgress();
        startMission();
    }

                 /**
                  * 产生一个角色
                  *
                  * @param s 角色类型
                  */
                 protected final Pedestrian spawnCharacter(String s) {
                                // Fields are kind, max health and flags; the fourth is ignored.
                                // The pedestrian is neither attached to the map nor added to
                                // characters here. loadMission does both for placed pedestrians,
                                // while drivers stay linked only to their car.
                                Vector v = getConfigValues(s);
                        Pedestrian ped = newCharacter(Integer.parseInt((String) v.elementAt(0)));
                        ped.setMaxHealth(Integer.parseInt((String) v.elementAt(1)));
                        ped.setHealthToMax();
                        ped.setFlags(Integer.parseInt((String) v.elementAt(2)));

                    // Flag 512 also makes it a shooter (flag 16) of kind 2 with a range of 55
                    // pixels (3025 squared), against the player's 80.
                    if (ped.hasFlag(512)) {
                        ped.addFlags(16);
                        ped.setKind(2);
                        ped.setRangeSquared(3025);
                    }
                        return ped;

         }

                 /**
                  * 添加一个新的角色
                  */
         protected final Pedestrian newCharacter(int kind) {
                        // Plain factory; spawnCharacter applies the settings.
                        return new Pedestrian(kind);

        }

    /**
     * 在地图上放置一个道具（3 为血包，4 为弹药）
     */
    protected final Walker spawnPickup(int type, int x, int y) {
        // Pickups are plain Walkers told apart by layer: moveEntity gives health on layer 3 and 25
        // ammo on layer 4. Any other type gets no image but is still placed and listed.
        Walker item = new Walker();
        item.setLayer(type);
        switch (type) {
            case 3:
                item.setImage(healthImage);
                break;
            case 4:
                item.setImage(ammoImage);
                break;
            default:
                break;
        }
        item.placeAt(x, y, 8);
        // The lowest possible z-order value, so pickups sort before every other node.
        item.setZOrder(Integer.MIN_VALUE);
        item.setParent(cityMap);
        pickups.addElement(item);
        return item;
    }

                 /**
                  * Returns route index as a vector of Points read from x,y pairs. Index 0 is empty
                  * and gives an empty vector, and loadMission asks only for 1 and above. Each
                  * string must hold an even count of numbers, or elementAt(i + 1) throws.
                  */
                 protected final Vector getPath(int index) {
                                 // 预定义的路线
                                 String paths[] = {
                                                 "",
                                                 "148,91,904,90,916,1163,1097,1164,1103,1822,145,1822",
                                                 "169,136,385,136,382,421,1800,433,1800,680,167,780",
                                                 "397,698,617,698,620,140,866,143,866,878,396,876",
                                                 "920,77,1345,78,1345,380,927,384",
                                                 "1392,155,1580,155,1580,705,1388,705",
                                                 "1111,141,1796,136,1796,418,1368,418,1368,913,1803,913,1803,1176,1108,1171",
                                                 "369,1182,205,1182,202,907,377,900,377,442,203,442,204,110,585,118,576,1417,369,1417",
                                                 "609,1148,384,1148,394,919,888,919,888,1410,625,1416",
                                                 "1346,1405,928,1405,937,909,1349,920",
                                                 "1580,857,1833,857,1822,1813,1390,1810,1395,1437,1578,1439",
                                                 "1590,1764,1602,1179,1775,1177,1775,1761",
                                                 "1359,1445,1351,1777,928,1775,930,1488",
                                                 "397,1163,397,1447,593,1455,593,1787,178,1787,183,1159",
                                                 "627,1725,627,1456,879,1456,879,1725",
                                                 "859,1766,207,1765,208,1466,383,1466,379,1811,572,1811,630,1166,859,1165",
                                                 "1393,1413,1803,1413,1803,1789,907,1803,906,1178,1387,1178",
                                                 "187,391,1830,408,1816,885,175,885",
                                                 "1597,1169,1412,1169,1412,133,1760,133,1760,873,1594,873",
                                                 "200,1800,200,1433,1377,1433,1375,1820",
                                                 "1792,127,1792,924,1116,924,1116,129",
                                                 "387,1432,181,1432,181,112,1794,112,1794,1432",
                                                 "174,1787,174,1429,598,1429,598,1787",
                         };
                                 Vector path = new Vector();
                                 Vector points = splitCsv(paths[index]);
                        int i = 0;
                        while (i < points.size()) {
                            // Example: route 4 gives (920,77), (1345,78), (1345,380) and
                            // (927,384).
                            path.addElement(new Point(Integer.parseInt((String) points.elementAt(i)), Integer.parseInt((String) points.elementAt(i + 1))));
                            i += 2;
                        }
                        return path;

        }

         /**
          * Health and ammo are saved before the next mission loads, so quitting during its
          * briefing resumes there with those values.
          */
         final void nextMission() {
            // The index is advanced first, so the saved record already names the mission about to
            // load.
            missionIndex++;
            playerHealth = player.health;
            playerAmmo = player.getAmmo();
            saveProgress();
            // Past the last row, loadMission shows the ending instead of loading.
            loadMission(missionIndex);
        }

                 /**
                  *  执行游戏
                  */
                 protected final void updateGame()
                 {

                         // Called by run() on every loop. While paused only the event queue is
                         // drained, so the commands that resume play still get through; nothing
                         // moves and no clock runs.
                         if (pauseDepth > 0) {
                                        processEvents();

                                        return;

                                } else {
                                                 long millis;
                                                 // During play, input is drained at most every 120
                                                 // ms.
                                                 if ((millis = System.currentTimeMillis()) >= nextInputTime) {
                                                                 processEvents();

                                                                 // A handler may have paused the game (help, a prompt
                                                                 // or a briefing); the step is then skipped.
                                                                 if (pauseDepth > 0) {
                                                                                 return;
                                                                         }
                                            nextInputTime = millis + 120L;
                                        }
                                        // Only the play screen steps the world. Other screens that
                                        // are not paused, such as the menu and options, only drain
                                        // input.
                                        if (screenState == 4) {
                                            // The game is over when the mission clock or the
                                            // player's health reaches 0. Health is the value
                                            // the HUD draws next to the heart.
                                            if (missionTimeLeft <= 0 || player.health <= 0) {
                                                showGameOver();

                                                return;

                                } else if (millis >= nextStepTime) {
                                    // The world steps once every 100 ms (nextStepTime). Mission
                                    // goals are checked every 5th step (about 0.5 s) and NPC
                                    // decisions every 8th.
                                    tickCounter++;
                                    boolean completed = false;
                                    if (tickCounter % 5 == 0) {
                                        switch (missionType) {
                                            // Goal types: 0 reach goalPoint within 20 pixels (400
                                            // squared), on foot or driving; 1 get into the target
                                            // car; 2 the target pedestrian is dead; 3 stand on
                                            // foot within 20 pixels of a target carrying flag 8; 4
                                            // the target car is at health 5 or less; 5 no live
                                            // enemy is left. For target types drawHud keeps
                                            // goalPoint on the target.
                                            case 0: // '\0'
                                                if (playerCar != null) {
                                                    if (playerCar.distanceSquaredTo(goalPoint) < 400) {
                                                        completed = true;
                                                    }
                                                } else if (player.distanceSquaredTo(goalPoint) < 400) {
                                                    completed = true;
                                                }

                                                break;

                                            case 1: // '\001'
                                                if (playerCar == targetEntity) {
                                                    completed = true;
                                                }

                                                break;

                                            case 2: // '\002'
                                                if (((Pedestrian) targetEntity).isDead()) {
                                                    completed = true;
                                                }

                                                break;

                                            // Flag 8 is among the flags a driver gets when thrown
                                            // from a wrecked car (flags 10 below), so this waits
                                            // until the target has been forced out and then
                                            // reached on foot.
                                            case 3: // '\003'
                                                if (playerCar == null && ((Pedestrian) targetEntity).hasFlag(8) && player.distanceSquaredTo(goalPoint) <= 400) {
                                                    completed = true;
                                                }

                                                break;

                                            case 4: // '\004'
                                                // Type 4 counts the target car as beaten at health
                                                // 5 or less, the same threshold at which drivers are
                                                // ejected below.
                                                if (((Car) targetEntity).health <= 5) {
                                                    completed = true;
                                                }

                                                break;

                                            // Also picks targetEntity again on each check, as the
                                            // nearest live pedestrian or car with a live driver,
                                            // so the HUD points at it. Completion needs none of
                                            // either left.
                                            case 5: // '\005'
                                                int nearest = 9999999;
                                                boolean remaining = false;
                                                targetEntity = null;
                                                for (int j = 0; j < characters.size(); j++) {
                                                    Pedestrian pedestrian = (Pedestrian) characters.elementAt(j);
                                                    if (pedestrian.isAlive()) {
                                                        remaining = true;
                                                        pedestrian.getCenterInto(scratchPoint);
                                                        int distance;
                                                        if ((distance = player.distanceSquaredTo(scratchPoint)) < nearest) {
                                                            nearest = distance;
                                                            targetEntity = pedestrian;
                                                        }
                                                    }
                                                }

                                                for (int i = 0; i < vehicles.size(); i++) {
                                                    Car car;
                                                    if ((car = (Car) vehicles.elementAt(i)).getDriver() != null && car.getDriver().isAlive()) {
                                                        remaining = true;
                                                        car.getCenterInto(scratchPoint);
                                                        int distance;
                                                        if ((distance = player.distanceSquaredTo(scratchPoint)) < nearest) {
                                                            nearest = distance;
                                                            targetEntity = car;
                                                        }
                                                    }
                                                }

                                                if (!remaining) {
                                                    completed = true;
                                                }

                                                break;
                                        }
                                    }
                                    if (!completed) {
                                        // Adding 1000 to the deadline rather than to the current
                                        // time keeps the clock from drifting; after a long gap it
                                        // catches up one second per step.
                                        if (millis >= nextSecondTime) {
                                            missionTimeLeft--;
                                            nextSecondTime += 1000L;
                                        }
                                        // While a direction key is held, power grows by acceleration
                                        // every 5th step. Speed keeps building until the key is
                                        // released or a wall zeroes acceleration.
                                        if (acceleration != 0 && tickCounter % 5 == 0) {
                                            if (playerCar != null) {
                                                playerCar.setPower(playerCar.getPower() + acceleration);
                                            } else {
                                                player.setPower(player.getPower() + acceleration);
                                            }
                                        }
                                        // NPC behaviour runs every eighth step, about every 0.8 s.
                                        if (tickCounter % 8 == 0) {
                                            updateNpcs();
                                        }
                                        // The player is hidden while driving and moves only with
                                        // the car.
                                        if (player.isVisible()) {
                                            player.rotateIfPowered(player.getDirection());
                                            updateEntity(player);
                                        }
                                        // Cars first, then pedestrians, each get a full movement
                                        // step.
                                        for (int i = 0; i < vehicles.size(); i++) {
                                            updateEntity((Car) vehicles.elementAt(i));
                                        }
                                        for (int i = 0; i < characters.size(); i++) {
                                            updateEntity((Pedestrian) characters.elementAt(i));
                                        }
                                        for (int i = 0; i < vehicles.size(); i++) {
                                            Car car;
                                            // A car that reaches 0 health and is not yet
                                            // destroyed is reset. Its driver is thrown out with
                                            // flags 10 (8 and 2), one more power and a 3 s stun,
                                            // and the car is parked in removedNodes. The i--
                                            // keeps the next car from being skipped.
                                            if (!(car = (Car) vehicles.elementAt(i)).isWrecked() && car.health <= 0) {
                                                car.reset();
                                                Pedestrian ped;
                                                if ((ped = ejectDriver(car)) != null) {
                                                    car.getCenterInto(scratchPoint);
                                                    ped.addFlags(10);
                                                    ped.setPower(ped.getPower() + 1);
                                                    ped.setTarget(scratchPoint.x, scratchPoint.y);
                                                    ped.stunFor(3000);
                                                }
                                                vehicles.removeElementAt(i);
                                                removedNodes.addElement(car);
                                                i--;
                                                continue;
                                            }
                                            // At health 5 or less a car is disabled: max power
                                            // drops to 0 and any driver is ejected. This runs on
                                            // every step, and ejectDriver returns null for an
                                            // empty car.
                                            if (car.health <= 5) {
                                                car.setMaxPower(0);
                                                ejectDriver(car);
                                            }
                                        }

                                        for (int i = 0; i < characters.size(); i++) {
                                            Pedestrian ped;
                                            // A pedestrian whose health reaches 0 leaves
                                            // characters. In mission 0 it is detached at once;
                                            // later it is reset and stays drawn through
                                            // removedNodes.
                                            if (!(ped = (Pedestrian) characters.elementAt(i)).isDead() && ped.health <= 0) {
                                                if (missionIndex == 0) {
                                                    ped.detach();
                                                } else {
                                                    ped.resetState();
                                                    removedNodes.addElement(ped);
                                                }
                                                characters.removeElementAt(i);
                                                i--;
                                            }
                                        }

                                        // Entries in removedNodes are hidden and detached as
                                        // soon as their bounds leave the screen rectangle,
                                        // converted to map coordinates. Wrecks therefore vanish
                                        // out of sight.
                                        tempRect.set(0, 0, screenWidth - 1, screenHeight - 1);
                                        cityMap.toLocalBounds(tempRect);
                                        for (int i = 0; i < removedNodes.size(); i++) {
                                            SceneNode sceneNode;
                                            (sceneNode = (SceneNode) removedNodes.elementAt(i)).getBoundsInto(viewRect);
                                            if (!screenRect.intersect(viewRect, tempRect)) {
                                                removedNodes.removeElementAt(i);
                                                i--;
                                                sceneNode.setVisible(false);
                                                sceneNode.detach();
                                            }
                                        }

                                        // The camera centres on the player's car when driving,
                                        // otherwise on the player.
                                        Point point = scratchPoint;
                                        if (playerCar != null) {
                                            playerCar.getAnchorPoint(point, 8);
                                        } else {
                                            player.getAnchorPoint(point, 8);
                                        }
                                        point.x -= screenWidth / 2;
                                        point.y -= screenHeight / 2;
                                        cityMap.scrollTo(point);
                                        // The next step is timed from now, so a slow step pushes
                                        // the following one back instead of letting steps pile up.
                                        nextStepTime = millis + 100L;
                                        repaintScreen();

                                        return;
                                    }
                                    // Once the goal is met the step ends here: after the last
                                    // mission the ending is shown, otherwise the next mission
                                    // loads and its briefing pauses the game.
                                    if (missionIndex < missionCount - 1) {
                                        nextMission();
                                    } else {
                                        showResult();
                                    }
                                }
                                        }
                                }
                }

                protected final void repaintScreen() {
            // Synchronous redraw: serviceRepaints waits for paint to finish, so the screen matches
            // the state just changed. Nothing is drawn once the exit has been chosen.
            if (finished) {
                return;
            }
            repaint();
            serviceRepaints();
        }

                protected final void pauseTimers() {
            // Turns each absolute deadline into the time left: a step due at now + 40 becomes 40.
            // resumeTimers adds the new current time back, so every wait keeps its remaining
            // length across the pause.
            nextInputTime -= System.currentTimeMillis();
            nextStepTime -= System.currentTimeMillis();
            nextSecondTime -= System.currentTimeMillis();
            // Held keys do not outlast a pause. A release that comes during the pause reaches
            // releaseKey while the screen is not 4 and is ignored, so the walk and acceleration
            // are stopped here.
            acceleration = 0;

                         if(playerCar == null)
                                player.setPower(0);

        }

                 protected final void resumeTimers()
        {

                nextInputTime += System.currentTimeMillis();
                nextStepTime += System.currentTimeMillis();
                nextSecondTime += System.currentTimeMillis();

        }

                 protected final void pauseGame() {
            // Only the first of nested pauses converts the timers; a second pause held at the same
            // time does not subtract the current time twice.
            pauseDepth++;

                         if(pauseDepth == (1))
                                    pauseTimers();

        }

                 /**
                  *  加入事件队列
                  */
         final void queueEvent(int type, int action) {
                                // Called from the UI thread by the key and command callbacks. The
                                // lock on eventQueue keeps it consistent with processEvents on the
                                // game thread.
                                synchronized (eventQueue) {
                                    eventQueue.addElement(new GameEvent(type, action));
                                }
                        }

         final void processEvents() {
                                GameEvent event;
                                // Takes one event at a time under the lock and handles it outside
                                // the lock, so a handler can queue new events without blocking.
                                // The loop runs until the queue is empty, including events queued
                                // while it runs.
                                do {
                                        event = null;
                                                synchronized (eventQueue) {
                                                        if (eventQueue.size() > 0) {
                                                                    event = (GameEvent) eventQueue.firstElement();
                                                                eventQueue.removeElementAt(0);

                                                        }
                                                }
                                                if (event != null) {
                                                                // Type 1 is a press or command, 2 a key release, and
                                                                // 4 and 5 pause and resume; other types are ignored.
                                                                switch (event.getType()) {
                                                                             default:
                                                                                  break;

                                                                                 case 1:
                                                                                 /**
                                                                                  * 按钮按下
                                                                                  */
                                                                                 handleCommand(event.getAction());
                                                                                 break;

                                                                                 case 2:
                                                                                 releaseKey(event.getAction());
                                                                                 break;

                                                                                 case 4:
                                                                                 pauseGame();
                                                                                 break;

                                                                                 case 5:
                                                                                    resumeGame();

                                                                }
                                                }
                                        } while (event != null);
        }

                 /**
                  * The save is 4 signed bytes: mission index, reputation, health and ammo, and
                  * only the first record is read. Values were cut to bytes on saving, so a
                  * reputation of 200 comes back as -56. Errors are swallowed and the mission
                  * starts with whatever was read.
                  */
                 protected final void loadProgress() {
                                        RecordStore rs = null;
                                        try {
                                                 rs = RecordStore.openRecordStore("洛城危机", true);
                                                 if (rs.getNumRecords() == 0) {
                                                             missionIndex = 0;
                                                             reputation = 0;
                                                             playerHealth = 50;
                                                             playerAmmo = 40;
                                                 } else {
                                                             // Reads the first record the enumeration returns,
                                                             // the same one saveProgress overwrites.
                                                             saveRecordId = rs.enumerateRecords(null, null, false).nextRecordId();
                                                             byte[] data;

                                                                     missionIndex = (data = rs.getRecord(saveRecordId))[0];
                                                                     reputation = data[1];
                                                                     playerHealth = data[2];
                                                                     playerAmmo = data[3];

                                                        }
                                                } catch (Exception exception) {

                        } finally {
                            try {
                                if (rs != null) {
                                    rs.closeRecordStore();
                                }
                            } catch (Exception exception1) {
                            }
                        }
                        // startMission runs even after an error, with whatever values the fields
                        // already held.
                        startMission();
        }

                 protected final void resumeGame()
        {

                // The timers restart only when the last pause ends. If the count goes below 0 it
                // is put back to 0, so the next pause converts the timers again.
                if(--pauseDepth == 0)
                     resumeTimers();

                 if(pauseDepth < 0)
                    pauseDepth = 0;

        }

    public final void setMenuSize(int count) {
                             // Replaces the label array, so the caller must fill every row after
                             // this call.
                             menuItemCount = count;
                             menuItems = new String[count];
                        }

                 protected final void saveProgress()
                 {
                                // Opens without the create flag, so it writes only when the store
                                // already exists; hasSavedGame creates it at start-up. Any failure
                                // skips the save silently.
                                RecordStore rs = null;
                                try
                                {

                                                 rs = RecordStore.openRecordStore("洛城危机", false);
                                                // Each value is cut to a signed byte. Mission
                                                // indexes up to 21, health 50 and ammo up to 99 fit;
                                                // a reputation outside -128..127 wraps.
                                                byte data[] = new byte[4];
                                                data[0] = (byte)missionIndex;
                                                data[1] = (byte)reputation;
                                                data[2] = (byte)playerHealth;
                                                data[3] = (byte)playerAmmo;
                                                // The first save adds a record. Later saves
                                                // overwrite the first enumerated record, so the
                                                // store keeps a single save.
                                                if(rs.getNumRecords() == 0)
                                                        saveRecordId = rs.addRecord(data, 0, data.length);
                                                else
                                                {

                                                                saveRecordId = rs.enumerateRecords(null, null, false).nextRecordId();
                                                                rs.setRecord(saveRecordId, data, 0, data.length);

                                                 }

                                } catch(Exception exception)
                                {
                                                return;
                        } finally {
                            try {
                                if (rs != null) {
                                    rs.closeRecordStore();
                                }
                            } catch (Exception exception1) {
                            }
                        }

                        return;

                }

                 protected final void setScreen(int state)
                 {

                       // Leaving the menu drops its images and its command, freeing memory for
                       // play.
                       if (screenState == 3 && state != 3) {
                        removeCommand(actionCommand);
                menuImage = null;
                gunImage = null;
                confirmCommand = null;
                System.gc();
            }
            // Leaving play or its form (states 4 and 8) for any other screen frees the play
            // images; 4 and 8 keep them because the form returns to play. paint then skips the HUD
            // on the box screens, because heartImage is null.
            if ((screenState == 4 || screenState == 8) && state != 4 && state != 8) {
                                        Car.releaseExplosion();
                                        Pedestrian.releaseImages();
                                        numberImage = null;
                                        heartImage = null;
                                        yinYangImage = null;
                                        ammoUiImage = null;
                                        ammoImage = null;
                                        healthImage = null;
                                        targetIcon = null;

                        }

                        screenState = state;

                         switch(state)
                         {

                                        case 3: // '\003'
                                                addCommand(actionCommand = new Command("选择", Command.SCREEN, 1));
                                                repaintScreen();
                                                break;

                                        /**
                                         * 游戏场景
                                         */
                                        case 4:
                                            // targetIcon is loaded last, so a non-null value means
                                            // an earlier load finished; when it is null everything
                                            // is loaded again. A failed load leaves that image and
                                            // every later one in the list null.
                                            if (targetIcon == null) {
                                                Car.loadExplosionImage();
                                                Pedestrian.loadEffectImages();
                                                try {
                                                    numberImage = Image.createImage("/res/num.png");
                                                    heartImage = Image.createImage("/res/heart.png");
                                                    yinYangImage = Image.createImage("/res/yinyan.png");
                                                    ammoUiImage = Image.createImage("/res/ammoui.png");
                                                    ammoImage = Image.createImage("/res/ammo.png");
                                                    healthImage = Image.createImage("/res/health.png");
                                                    targetIcon = Image.createImage("/res/target.png");
                                                } catch (Exception exception) {
                                                }
                                                sleepMillis(20L);
                                            }
                                                break;

                                        default:
                                                break;

                        }

                        // Redraws synchronously, then collects whatever was freed above.
                        repaint();
                        serviceRepaints();
                        System.gc();
                }

         protected final void showOptions() {
                                // State 12 draws the sound label. Change (OK, left) toggles it and
                                // Back (CANCEL, right) returns to the menu.
                                setScreen(12);

                        addCommand(confirmCommand = new Command("变更", Command.OK, 1));

                        addCommand(actionCommand = new Command("返回", Command.CANCEL, 1));
                }

                 protected final void showAbout()
                 {
                                 // The build number comes from the APP_BuildNO app property; when
                                 // that property is missing, string concatenation shows the word
                                 // null.
                                 String about = "版本：1.0.0\nBuildNO." + midlet.getAppProperty("APP_BuildNO") +
                                                        "\n语言：简体中文\n详情：www.publisher.example\n客户服务：\n请发信至：\nsupport@publisher.example \n或致电\n 010-00000000";
                                showForm("关于", about);
                }

                 protected final void showForm(String title, String message) {
                    // Replaces the canvas with a form holding one message and an OK command. The
                    // form's commands come back to commandAction on this canvas, where OK becomes
                    // action 18. The current screenState decides what that OK then does.
                    menuImage = null;
                    gunImage = null;
                    removeCommand(actionCommand);
                    System.gc();
                    alertForm = new Form(title);
                    alertForm.setCommandListener(this);
                    alertForm.append(message);
                    alertForm.addCommand(new Command("确定", Command.OK, 1));
                    sleepMillis(100L);
                    Display.getDisplay(midlet).setCurrent(alertForm);
        }

         protected final void sleepMillis(long millis) {
                        if (millis > 0L) {
                                try {
                                    Thread.sleep(millis);
                                } catch (InterruptedException interruptedexception) {
                                }
                        }
                }

                 /**
                  *  开始游戏
                  */
                 protected final void startMission() {
                                 // Starts play at missionIndex from a clean pause count. While
                                 // loading is true, paint fills the screen white and draws nothing
                                 // else.
                                 canContinue = false;
                                 pauseDepth = 0;
                                 targetLocked = false;
                                 loading = true;
                                 setScreen(4);
                                 loadMission(missionIndex);
                                 loading = false;
                }

                 /**
                  *  读取每个任务的数据
                  * @param missionIndex 读取哪个关卡
                  */
                 final void loadMission(int missionIndex) {
                            // Past the last of the 22 rows the ending is shown instead.
                            if (missionIndex > 21) {
                                    showResult();
                                    return;
                            }
                                 this.missionIndex = missionIndex;

                                 SceneNode child;
                                 // Every car, pedestrian, leftover wreck and pickup of the
                                 // previous mission is detached, so the map holds only the player
                                 // before the new mission's objects are added.
                                 while(vehicles.size() > 0)
                                 {

                                                 child = (SceneNode)vehicles.firstElement();
                                                 vehicles.removeElementAt(0);
                                                 child.detach();

                                }

                                 while(characters.size() > 0)
                                 {

                                                 child = (SceneNode)characters.firstElement();
                                                 characters.removeElementAt(0);
                                                 child.detach();

                                }

                 while(removedNodes.size() > 0) {
                    child = (SceneNode) removedNodes.firstElement();
                    removedNodes.removeElementAt(0);
                    child.detach();
                        }
                 while(pickups.size() > 0) {
                    child = (SceneNode) pickups.firstElement();
                    pickups.removeElementAt(0);
                    child.detach();
        }
                        playerCar = null;
                                 targetEntity = null;
                                 targetLocked = false;
            System.gc();
            Vector v = loadMissionData(this.missionIndex);
                        int i = 0;
                                 /**
                                  *  初始化起始位置
                                  */
                                 int startX = Integer.parseInt((String) v.elementAt(i++));
                                 int startY = Integer.parseInt((String) v.elementAt(i++));
                                 /**
                                  * 初始车辆类型，-1 表示步行
                                  */
                                 int initCarId = Integer.parseInt((String) v.elementAt(i++));
                                 // The player's health (playerHealth) and ammo (playerAmmo) come
                                 // over from the previous mission or from the save.
                                 player.releaseAll();
                                 player.setHealth(playerHealth);
                                 player.setAmmo(playerAmmo);
                                 player.setParent(cityMap);
            // Player range of 80 pixels (6400 squared), used by autoAim and by the lock-on test in
            // drawHud.
            player.setRangeSquared(6400);

                                 // An app property whose value is "on", in any letter case, calls
                                 // player.makeInvincible() for this mission.
                                 String s;

                                 /**
                                  * 主角无敌
                                  */
                                 if((s = midlet.getAppProperty("mforma-invincible")) != null && s.toLowerCase().equals("on"))
                                        player.makeInvincible();
                                 // A starting car is spawned at the start point and the player
                                 // seated in it. assignDriver hides the player and sets playerCar.
                                 if(initCarId != -1)
                                 {
                                                Car car = spawnCar("TC-Car" + String.valueOf(initCarId));
                                                car.placeAt(startX, startY, 8);
                            assignDriver(player, car);
                        } else {
                            player.placeAt(startX, startY, 8);
                            player.setVisible(true);
                        }

                        // The camera starts centred on the start point.
                        int scrollX = startX - screenWidth / 2;
                        int scrollY = startY - screenHeight / 2;
                        cityMap.scrollTo(scrollX, scrollY);
                        acceleration = 0;

                                 /**
                                  * 目标位置
                                  */
                                 int aimx = Integer.parseInt((String) v.elementAt(i++));
                                 int aimy = Integer.parseInt((String) v.elementAt(i++));
                                 // A goal coordinate of -1 turns the other one into an id. x = -1
                                 // marks the car whose step id equals y as the target, and y = -1
                                 // marks the pedestrian whose step id equals x; goalPoint then
                                 // takes that target's start position.
                                 goalPoint.x = aimx;

                        goalPoint.y = aimy;

                                 /**
                                  * 任务时间
                                  */
                                 missionTimeLeft = Integer
                                                         .parseInt((String) v.elementAt(i++));
                                 // missionTimeLeft counts seconds; drawHud shows 90 as 1:30.
                                 missionType = Integer.parseInt((String) v.elementAt(i++));

                        // This field is read and discarded.
                        Integer.parseInt((String) v.elementAt(i++));
                                 int trafficCount = Integer.parseInt((String)v.elementAt(i++));
            // Traffic: each car gets a random type and route, is placed at its route's last point
            // and is driven by a TC-Human4 driver. These drivers are linked to their cars but not
            // added to characters, so updateNpcs does not handle them.
            for (int n = 0; n < trafficCount; n++) {
                Car c = spawnCar("TC-Car" + String.valueOf(Geometry.randomRange(0, 4)));
                c.setWaypoints(getPath(Geometry.randomRange(1, 22)));
                c.aimAtFirstWaypoint();

                                 Point endPoint = (Point) c.getWaypoints().lastElement();
                c.placeAt(endPoint.x, endPoint.y, 8);
                c.setDriver(spawnCharacter("TC-Human4"));
                c.getDriver().setCar(c);
            }

                        Integer.parseInt((String) v.elementAt(i++));

                        int carCount = Integer
                                .parseInt((String) v.elementAt(i++));
            // Each placed car takes 7 fields: type, x, y, route (below 1 for none), heading,
            // driver id (-1 for none) and step id.
            for (int n = 0; n < carCount; n++) {
                int carType = Integer.parseInt((String) v.elementAt(i++));
                                Car car = spawnCar("TC-Car" + String.valueOf(carType));
                int carx = Integer.parseInt(
                                        (String) v.elementAt(i++));
                int cary = Integer.parseInt(
                                        (String) v.elementAt(i++));
                car.placeAt(carx, cary, 8);

                int pathIndex = Integer.parseInt(
                                        (String) v.elementAt(i++));
                if (pathIndex >= 1) {
                    car.setWaypoints(getPath(pathIndex));
                    car.aimAtFirstWaypoint();
                }
                car.rotate(Integer.parseInt(
                                        (String) v.elementAt(i++)));
                int driverId = Integer.parseInt(
                                        (String) v.elementAt(i++));
                if (driverId != -1) {
                    car.setDriver(spawnCharacter("TC-Human" + String.valueOf(driverId)));
                    car.getDriver().setCar(car);
                }
                car.setStepId(Integer.parseInt(
                                        (String) v.elementAt(i++)));
                // Example from row 1: goal (-1, 9003) and a car with step id 9003 at 593,909 make
                // that car the target and (593, 909) the goal. With mission type 1, the mission
                // ends once the player drives it.
                if (goalPoint.x == -1 && goalPoint.y == car.getStepId()) {
                    targetEntity = car;
                    goalPoint.x = carx;
                    goalPoint.y = cary;
                }
            }
            int characterCount = Integer.parseInt(
                            (String) v.elementAt(i++));
            // Each placed pedestrian also takes 7 fields: human id, x, y, route, heading, an
            // ignored field and step id. It is attached to the map and added to characters.
            for (int n = 0; n < characterCount; n++) {
                                Pedestrian ped = spawnCharacter("TC-Human" +
                                        String.valueOf(Integer.parseInt(
                                                        (String) v.elementAt(i++))));
                ped.setParent(cityMap);
                characters.addElement(ped);
                int pedx = Integer.parseInt(
                                        (String) v.elementAt(i++));
                int pedy = Integer.parseInt(
                                        (String) v.elementAt(i++));
                ped.placeAt(pedx, pedy, 8);

                int pathIndex2 = Integer.parseInt(
                                        (String) v.elementAt(i++));
                if (pathIndex2 >= 1) {
                    ped.setWaypoints(getPath(pathIndex2));
                    ped.aimAtFirstWaypoint();
                }
                ped.rotate(Integer.parseInt(
                                        (String) v.elementAt(i++)));
                i++;
                ped.setStepId(Integer.parseInt(
                                        (String) v.elementAt(i++)));
                if (goalPoint.y == -1 && goalPoint.x == ped.getStepId()) {
                    targetEntity = ped;
                    goalPoint.x = pedx;
                    goalPoint.y = pedy;
                }
            }
            int itemCount = Integer.parseInt(
                            (String) v.elementAt(i++));
            // Each pickup takes 3 fields: type (3 health, 4 ammo), x and y.
            for (int n = 0; n < itemCount; n++) {
                int itemType = Integer.parseInt(
                                        (String) v.elementAt(i++));
                int itemx = Integer.parseInt(
                                        (String) v.elementAt(i++));
                int itemy = Integer.parseInt(
                                        (String) v.elementAt(i++));
                spawnPickup(itemType, itemx, itemy);
            }
            // When not already paused, the deadlines are set from the current time. Otherwise they
            // are set as times left, the form pauseTimers would have produced, because the pause
            // below will not convert them again.
            if (!isPaused()) {
                nextInputTime = System.currentTimeMillis() + 10L;
                nextStepTime = System.currentTimeMillis() + 100L;
                nextSecondTime = System.currentTimeMillis() + 1000L;
            } else {
                nextInputTime = 10L;
                nextStepTime = 100L;
                nextSecondTime = 1000L;
            }
            // The briefing form pauses play; its OK in state 8 resumes play and starts the clock.
            pauseGame();
            setScreen(8);
            // Rows 0-2 get a training title with missionIndex + 1 appended. Later rows get a
            // mission title numbered missionIndex - 2, so row 3 is mission 1.
            if (this.missionIndex <= 2) {
                showForm("训练10" + String.valueOf(this.missionIndex + 1), storyTexts[this.missionIndex]);
            } else {
                showForm("任务 " + String.valueOf(this.missionIndex - 2), storyTexts[this.missionIndex]);
            }
            System.gc();
        }

         protected final void assignDriver(Pedestrian rider, Car car) {
                                 // Any current driver is thrown out first, so taking an occupied
                                 // car puts its driver back on the street.
                                 ejectDriver(car);
                        car.setDriver(rider);
                        rider.setCar(car);
                        // A car without a route takes the rider's, so an NPC that boards keeps
                        // following its path.
                        if (car.getWaypoints() == null) {
                            car.setWaypoints(rider.getWaypoints());
                        }
                        // The rider is hidden and leaves the map while seated; ejectDriver undoes
                        // both.
                        rider.setVisible(false);
                        rider.detach();
                        if (rider == player) {
                            playerCar = car;
                        } else {
                            characters.removeElement(rider);
                        }
                }

         protected final void enterCar() {
            // Getting out lowers the car's max power by one, undoing the bonus added when the
            // player got in.
            if (playerCar != null) {
                // 下车后 playerCar 会被清空，先保存
                Walker lastCar = playerCar;
                                ejectDriver(playerCar);
                lastCar.setMaxPower(
                                        lastCar.getMaxPower() - 1);
            } else {
                                Point point = scratchPoint;
                player.getAnchorPoint(point, 8);
                int minDist = 9999999;
                Car minCar = null;
                // Finds the nearest car by squared distance from the player's anchor-8 point.
                for (int i = 0; i < vehicles.size(); i++) {
                                        Car c;
                    int dist = (c = (Car) vehicles.elementAt(i)).distanceSquaredTo(point);
                    if (dist < minDist) {
                        minDist = dist;
                        minCar = c;
                    }
                }

                        // Boarding needs the nearest car to be within 30 pixels (900 squared) and
                        // standing still; an occupied car is allowed and its driver is thrown out.
                        // With no cars, minDist stays 9999999 and the test fails before minCar is
                        // read.
                        if (minDist < 900 && minCar.getPower() == 0) {
                            assignDriver(player, minCar);
                    // The player's car gets one extra max power while the player drives it.
                    playerCar.setMaxPower(
                                            playerCar.getMaxPower() + 1);
                }
            }
        }

         final void updateNpcs() {
            // First pass: a car whose driver carries flag 8 is held at power 0. Once the driver's
            // stun has ended, flag 8 is swapped for flag 2.
            for (int i = 0; i < vehicles.size(); i++) {
                                Car car;
                                Pedestrian driver;
                if ((driver = (car = (Car) vehicles.elementAt(i)).getDriver()) != null && driver.hasFlag(8)) {
                    car.setPower(0);
                    if (!driver.isStunned()) {
                        driver.clearFlags(8);
                        driver.addFlags(2);
                    }
                }
            }

            // Second pass over the pedestrians on foot: flee handling (flags 128 and 2), shooting
            // (flag 16), then car seeking (flag 32), each applying in turn.
            for (int i = 0; i < characters.size(); i++) {
                                Pedestrian ped;
                if (!(ped = (Pedestrian) characters.elementAt(i)).isDead()) {
                    boolean useDirectPosition = false;
                    ped.getTargetInto(playerPosPoint);
                    // The reference point is the pedestrian's own target, or the player's centre
                    // when it has flag 128.
                    if (ped.hasFlag(128)) {
                        player.getCenterInto(playerPosPoint);
                        useDirectPosition = true;
                    }
                    // While stunned, a fleeing pedestrian 10 to 100 pixels from its reference
                    // point (100 to 10000 squared) faces that point, adds 4 to its heading, which
                    // is the opposite direction, and moves. When the stun ends, flag 2 is dropped
                    // and it loses one power.
                    if (useDirectPosition || ped.hasFlag(2)) {
                        if (ped.isStunned()) {
                                        int pedDistance;
                            if ((pedDistance = ped.distanceSquaredTo(playerPosPoint)) >= 100 && pedDistance <= 10000) {
                                ped.faceToward(playerPosPoint);
                                ped.rotate(ped.getDirection() + 4);
                                ped.rotateIfPowered(ped.getDirection());
                            }
                        } else {
                            ped.clearFlags(2);
                            ped.setPower(ped.getPower() - 1);
                        }
                    }
                    if (ped.hasFlag(16)) {
                                        // Shooters aim at the player's car when the player drives,
                                        // otherwise at the player. dx and dy run from the
                                        // pedestrian to that point.
                                        int percent = 0;
                        boolean sniper = false;
                                        if(playerCar != null)
                                                playerCar.getCenterInto(scratchPoint);
                                        else
                                                player.getCenterInto(scratchPoint);
                        ped.getCenterInto(playerPrevPoint);
                                        int dx = scratchPoint.x - playerPrevPoint.x;
                                        int dy = scratchPoint.y - playerPrevPoint.y;
                                        if (dy != 0) {
                                            percent = Math.abs(dx * 100 / dy);
                        }
                                        int distance = dx * dx + dy * dy;
                        // Flag 512 pedestrians turn to face the player on every update.
                        if (ped.hasFlag(512)) {
                            sniper = true;
                            ped.faceToward(scratchPoint);
                        }
                        // Out of ammo, stunned, or out of range (squared distance at or above
                        // getRangeSquared): ordinary shooters close in when 50 to 100 pixels away
                        // (2500 to 10000 squared).
                        if (!ped.hasAmmo() || ped.isStunned() || distance >= ped.getRangeSquared()) {
                            if (!ped.hasFlag(512) && !ped.hasFlag(128)) {
                                if (distance > 2500 && distance < 10000) {
                                    ped.faceToward(scratchPoint);
                                    ped.setPower(ped.getPower() + 1);
                                    ped.rotateIfPowered(ped.getDirection());
                                }
                            }
                        } else {
                            // In range, with ammo and not stunned: it faces the player and stands
                            // still.
                            ped.faceToward(scratchPoint);
                            ped.setPower(0);
                            // Snipers hit without any aim test. The player takes damage by kind,
                            // and when driving the car also takes 1 damage and sparkles. The 500
                            // ms stun sets the gap before the next shot.
                            if (sniper) {
                                ped.fire();
                                player.takeDamage(ped.getKind());
                                if (playerCar != null) {
                                    playerCar.takeDamage(1);
                                    playerCar.setSparkles(3);
                                } else {
                                    player.setSplatTimer(3);
                                }
                                ped.stunFor(500);
                            } else {
                                // Ordinary shooters fire only when the player lies in their cone
                                // with the wide 15-pixel, 60..140 tolerance. autoAim then decides
                                // the real hit with the narrower NPC tolerance and may hit a car
                                // or pedestrian first. The 1700 ms stun follows every chance to
                                // shoot, whether it fired or not.
                                switch (ped.getDirection()) {
                                    case 0: // '\0'
                                        if (dy < 0 && Math.abs(dx) <= 15) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                    case 1: // '\001'
                                        if (dx > 0 && dy < 0 && 60 <= percent && percent <= 140) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                    case 2: // '\002'
                                        if (dx > 0 && Math.abs(dy) <= 15) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                    case 3: // '\003'
                                        if (dx > 0 && dy > 0 && 60 <= percent && percent <= 140) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                    case 4: // '\004'
                                        if (dy > 0 && Math.abs(dx) <= 15) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                    case 5: // '\005'
                                        if (dx < 0 && dy > 0 && 60 <= percent && percent <= 140) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                    case 6: // '\006'
                                        if (dx < 0 && Math.abs(dy) <= 15) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                    case 7: // '\007'
                                        if (dx < 0 && dy < 0 && 60 <= percent && percent <= 140) {
                                            ped.fire();
                                            autoAim(ped);
                                        }

                                        break;

                                }

                                ped.stunFor(1700);
                            }
                        }
                    }
                    // Flag 32 pedestrians on foot: with flag 8 they turn into shooters. Otherwise
                    // they walk toward the nearest usable car and board it once within 30 pixels,
                    // gaining flag 4 so they turn aside at walls.
                    if (ped.hasFlag(32) && !ped.isInCar()) {
                        if (ped.hasFlag(8)) {
                            ped.addFlags(16);
                        } else {
                                                Car nearestVehicle;
                            if ((nearestVehicle = findNearestVehicle(ped)) != null) {
                                nearestVehicle.getCenterInto(playerPosPoint);
                                if (ped.distanceSquaredTo(playerPosPoint) < 900) {
                                    ped.addFlags(4);
                                    assignDriver(ped, nearestVehicle);
                                } else {
                                    ped.faceToward(playerPosPoint);
                                    ped.rotateIfPowered(ped.getDirection());
                                }
                            }
                        }
                    }
                }
            }
        }

                final void showResult() {
                        // canContinue makes OK on the ending lead back to the main menu.
                        canContinue = true;
                        // Reputation picks the ending: below -32, from -32 to 31, or 32 and above.
                        // Example: 10 gives the middle one.
                        if (reputation < -32) {
                                    showMessage("普通歹徒", "你鲁莽的行为说明了你对无辜生命的不关心。这就是为什么你在一开始就被开除出警局的原因！下次好运吧。");
                                    return;
                        }
                        if (reputation < 32) {
                                    showMessage("一般警察", "干得不错！路边并没有多少尸体。尽管如此，你还可以做的更好，还可以挽救更多无辜的生命。");
                                    return;
                        }
                        showMessage("最佳警官", "\u5e72\u5f97\u6f02\u4eae\uff01\u5c3c\u514b\uff01\u4f60\u4e0d\u4ec5\u6551\u51fa\u4e86\u81ea\u5df1\u7684\u5f1f\u5f1f\uff0c\u800c\u4e14\u5c06\u5728\u6d1b\u57ce\u6a2a\u884c\u4e00\u65f6\u7684\u6076\u9738\u4eec\u5f7b\u5e95\u94f2\u9664\u3002\n\n\u4e3a\u4e86\u5956\u52b1\u4f60\u51fa\u8272\u7684\u8868\u73b0\uff0c\u4f60\u5c06\u83b7\u5f97\u4e00\u4e2a\u53ef\u4ee5\u89e3\u5f00\u6240\u7528\u6218\u5f79\u8fc7\u7a0b\u7684\u4f5c\u5f0a\u4ee3\u7801\u3002\u8fd9\u4e2a\u4ee3\u7801\u53ef\u4ee5\u5728\u7535\u8111\u7248\u7684\u6d1b\u57ce\u5371\u673a\u4e2d\u4f7f\u7528\u3002\u5728\u7535\u8111\u7248\u7684\u6e38\u620f\u4e2d\uff0c\u5f53\u5728\u57ce\u5e02\u5730\u56fe\u4e0a\u9a7e\u8f66\u5411\u76ee\u7684\u5730\u884c\u9a76\u65f6\uff0c\u53ef\u4ee5\u8fd0\u7528\u65b9\u5411\u952e\u76d8\u4e0a\u7684\u65b9\u5411\u8f93\u5165\u4ee5\u4e0b\u4ee3\u7801\uff1a\u4e0a\uff0c\u4e0b\uff0c\u4e0a\uff0c\u4e0b\uff0cA \u6216\u8005X\u3002");
        }

                 public final void addCommand(Command cmd) {
                        // Overrides the Canvas method. Commands are kept in two slots that paint
                        // draws and keyPressed fires, and a new command replaces whatever held its
                        // slot. Types outside these lists are ignored.
                        switch (cmd.getCommandType()) {
                            case Command.SCREEN:
                            case Command.OK:
                            case Command.ITEM:
                                leftCommand = cmd;
                                break;

                            case Command.BACK:
                            case Command.CANCEL:
                        case Command.HELP:
                        case Command.STOP:
                        case Command.EXIT:
                                    rightCommand = cmd;
                            break;

                        default:
                            break;

                        }
                        repaint();
                        serviceRepaints();
                }

                 public final void commandAction(Command cmd, Displayable displayable) {

                                 // Commands are matched by label and queued as action codes for
                                 // the game thread. Continue, No, Back and OK become 18, Yes and
                                 // Change 17, Select 16 and Exit 19; other labels do nothing.
                                 if (cmd.getLabel().compareTo("继续") == 0) {
                                                    queueEvent(1, 18);
                                    } else if (cmd.getLabel().compareTo("是") == 0 || cmd.getLabel().compareTo("变更") == 0) {
                                                    queueEvent(1, 17);
                                    } else if (cmd.getLabel().compareTo("否") == 0 || cmd.getLabel().compareTo("返回") == 0) {
                                                    queueEvent(1, 18);
                            } else if (cmd.getLabel().compareTo("确定") == 0) {
                queueEvent(1, 18);
            } else if (cmd.getLabel().compareTo("选择") == 0) {
                queueEvent(1, 16);
            } else if (cmd.getLabel().compareTo("退出") == 0) {
                queueEvent(1, 19);
            }
        }

                 /**
                  * 处理用户输入
                  */
         public final void dispatchKey(int state, int keyCode) {
                 // Turns keys into queued action codes; state is 1 for press and 2 for release.
                 // During play, a key that SoundPlayer.isLeftSoftKey accepts opens the return-to-menu
                 // prompt. Exceptions, for instance from getGameAction on an invalid code, are
                 // swallowed.
                 try
                 {

                                 if(screenState == 4 && SoundPlayer.isLeftSoftKey(keyCode))
                                         queueEvent(state, 19);
                                 else
                                 {

                        // The pound, star and 0 keys are queued here, and the digit switch below
                        // runs afterwards in every case.
                        switch (keyCode) {
                            default:
                                break;

                            case KEY_POUND: // '#'
                                queueEvent(state, 15);
                                break;

                            case KEY_STAR: // '*'
                                queueEvent(state, 14);
                                break;

                            case KEY_NUM0: // '0'
                                queueEvent(state, 0);
                                break;
                        }

                        // #, * and 0 are not marked handled by this second switch, so
                        // getGameAction is also consulted for them.
                        boolean handled = true;

                        switch (keyCode) {
                            default:
                                handled = false;
                                break;

                            case KEY_NUM1: // '1'
                                queueEvent(state, 1);
                                break;

                            case KEY_NUM2: // '2'
                                queueEvent(state, 2);
                                break;

                            case KEY_NUM3: // '3'
                                queueEvent(state, 3);
                                break;

                            case KEY_NUM4: // '4'
                                queueEvent(state, 4);
                                break;

                            case KEY_NUM5: // '5'
                                queueEvent(state, 5);
                                break;

                            case KEY_NUM6: // '6'
                                queueEvent(state, 6);
                                break;

                            case KEY_NUM7: // '7'
                                queueEvent(state, 7);
                                break;

                            case KEY_NUM8: // '8'
                                queueEvent(state, 8);
                                break;

                            case KEY_NUM9: // '9'
                                queueEvent(state, 9);
                                break;

                        }
                        // Arrow and fire keys arrive here as game actions and are queued as 11 up,
                        // 10 left, 12 right, 13 down and 16 fire. In play handleCommand treats
                        // them like 2, 4, 6, 8 and 5.
                        if(!handled)
                           switch(getGameAction(keyCode))
                                 {

                                                case UP: // '\001'
                                         queueEvent(state, 11);
                                         break;

                                         case LEFT: // '\002'
                                         queueEvent(state, 10);
                                         break;

                                         case RIGHT: // '\005'
                                         queueEvent(state, 12);
                                         break;

                                        case DOWN: // '\006'
                                         queueEvent(state, 13);
                                         break;

                                        case FIRE: // '\b'
                                         queueEvent(state, 16);
                                         break;

                                        default:
                                         break;

                        }

                }

                                }
                        catch(Exception exception)
                 {
                                }
        }

         public final void keyPressed(int keyCode)
         {

                 // Soft keys come first: -6 fires the left command and -7 the right, straight to
                 // the listener, which queues it. Without a matching command or without a
                 // listener, the key goes on as a normal press.
                 if(commandListener != null)
                 {

                                 if(keyCode == -6 && leftCommand != null)
                                 {

                                                 commandListener.commandAction(leftCommand, this);
                                                 return;

                                } else
                                if(keyCode == -7 && rightCommand != null)
                                {

                                                commandListener.commandAction(rightCommand, this);
                                                return;

                }

                        }

                        dispatchKey(1, keyCode);

        }

         public final void keyReleased(int keyCode) {
                        // Releases use state 2, so processEvents routes them to releaseKey.
                        dispatchKey(2, keyCode);
                }

         public final void paint(Graphics g) {

            // While a mission loads, the whole screen is painted white and nothing else is drawn,
            // soft-key labels included.
            if (loading) {
                g.setColor(16777215);
                g.fillRect(0, 0, screenWidth, screenHeight);

                return;

                        }

                        switch (screenState) {
                        // Splash screens decode their image on each paint and drop it at once.
                        case 1:
                                try
                                 {
                                                  g.drawImage(Image.createImage("/l/0.png"), 0, 0, 20);

                                                 System.gc();

                                                } catch(Exception ioexception)
                                 {
                }

                                        break;

                        case 2:
                                try
                                 {
                                                  g.drawImage(Image.createImage("/l/2.png"), 0, 0, 20);

                                                 System.gc();

                                                } catch(Exception ioexception)
                                 {
                }

                                        break;

                            case 3: // '\003'
                                // Main menu: background picture or text title, then the labels
                                // with a one-pixel grey shadow and the cursor beside the selected
                                // row.
                                g.setColor(15658734);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                                                    if (menuImage == null) {
                                    System.gc();

                                            try {
                                                            menuImage = Image.createImage("/res/menu.png");
                                                     } catch (IOException ioexception3) {
                                                                }
                                        }

                                        if (gunImage == null) {
                                                try {
                                                        gunImage = Image.createImage("/res/gun.png");
                                                     } catch (IOException ioexception4) {
                                                                }
                                        }

                            if (menuImage != null)
                            {
                                g.drawImage(menuImage, screenWidth >> 1, screenHeight >> 1, 3);
                            } else
                            {
                                                            // 屏幕比较大，则绘制标题
                                        if (screenHeight > 120) {
                                    g.setFont(largeFont);
                                    g.setColor(0);
                                    g.drawString("洛城危机", screenWidth / 2, 2, 17);
                        }
                    }

                                    g.setFont(mediumFont);
                                // 字体高度
                                int fontHeight = g.getFont().getHeight();
                                // Rows are at least 15 pixels apart.
                                if(fontHeight < 15)
                                        fontHeight = 15;
                                int menuX = screenWidth / 3;
                                int infoHeight = Font.getDefaultFont().getHeight() + 2;
                                // The shift binds less tightly than the minus signs, so this is
                                // half the height left after the soft-key bar and the rows. Height
                                // 208, a bar of 18 and six 15-pixel rows give (208 - 18 - 90) / 2
                                // = 50.
                                int menuY = screenHeight - infoHeight - menuItemCount * fontHeight >> 1;
                                // 显示的文字的左边要空余出最小的图标的宽度
                                if(gunImage != null && menuX < gunImage.getWidth())
                                        menuX = gunImage.getWidth();

                                for (int i = 0; i < menuItemCount; i++) {
                                    if (menuItems[i] != null) {
                                                    /**
                                                     * 显示效果表面字为黑色，阴影为灰色
                                                     */
                                                      g.setColor(11184810);
                                                     g.drawString(menuItems[i], menuX + 1, menuY + 1, 20);
                                                     g.setColor(0);
                                                     g.drawString(menuItems[i], menuX, menuY, 20);
                            }
                                    /**
                                     * 选中的项目，绘制小枪
                                     */
                                if (i == selectedIndex)
                                                {

                                         // Without the gun picture, a small outline box marks the
                                         // selection.
                                         if(gunImage == null)
                                         {
                                                         Rect localRect = new Rect(20, menuY + 1, 29, menuY + 1 + 9);
                                                         Geometry.drawRect(g, localRect, 0);
                                                 } else
                                         {

                                                         g.drawImage(gunImage, 5, menuY + 5, 20);

                                                }

                                }
                                        menuY += fontHeight;

                        }

                                 break;
                         /**
                          * 绘制HUD
                          */
            case 4:
                drawHud(g);
                                            break;

                        case 9:
                if (heartImage != null) {
                    drawHud(g);
                }
                // The confirm box sits in the middle and is sized from the small font: two lines
                // high without a body, three with one. The two kinds use inverted colours.
                int msgY = (screenHeight - smallFont.getHeight() * 3) / 2;
                int msgHeight = smallFont.getHeight() * (bodyText == null ? 2 : 3);
                Geometry.fillRect(g, new Rect(0, msgY, screenWidth, msgY + msgHeight), bodyText == null ? 16777215 : 0);
                Geometry.drawRect(g, new Rect(0, msgY, screenWidth, msgY + msgHeight), bodyText == null ? 0 : 16777215);
                g.setFont(smallFont);
                g.setColor(bodyText == null ? 0 : 16777215);
                if (bodyText == null) {
                    g.drawString(titleText, screenWidth >> 1, msgY + msgHeight / 4, 17);

                                                 } else
                                        {

                                            // gap splits the free height into three equal parts
                                            // around the two lines of text.
                                            int gap = (msgHeight - smallFont.getHeight() * 2) / 3;
                                 g.drawString(titleText, screenWidth >> 1, msgY + gap, 17);
                                 g.drawString(bodyText, screenWidth >> 1, msgY + gap * 2 + smallFont.getHeight(), 17);

                }

                                                    break;

                                            case 10:
                if (heartImage != null) {
                    drawHud(g);
                }

                                 // The message box is centred, messageHeight tall, with a
                                 // one-pixel border.
                                 int y2 = (screenHeight - messageHeight) / 2;
                Geometry.drawRect(g, new Rect(0, y2, screenWidth - 1, y2 + messageHeight), 0);
                Geometry.fillRect(g, new Rect(1, y2 + 1, screenWidth - 2, y2 + messageHeight - 1), 16777215);
                g.setFont(smallFont);
                g.setColor(0);
                                        // A subtitle takes 14 pixels above a divider line; without
                                        // one, the title is centred in the box.
                                        if (subtitleText != null && subtitleText.compareTo("") != 0) {
                    g.drawString(subtitleText, screenWidth / 2, y2 + 2, 17);
                    y2 += 14;
                    messageHeight -= 14;
                    Geometry.drawHLine(g, 2, y2 - 2, screenWidth - 4, 0);
                                                         }
                                                         else
                                                         {

                                            y2 += messageHeight / 2 - largeFont.getHeight() / 2;

                        }
                g.setFont(largeFont);
                g.drawString(titleText, screenWidth / 2, y2 + 2, 17);
                        break;

                        case 12: // '\f'
                                g.setColor(15658734);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                if (menuImage == null)
                                {
                                        try
                                         {

                                                         menuImage = Image.createImage("/res/menu.png");

                                                        } catch(IOException ioexception1) { }
                                }
                                if(menuImage != null)
                                        g.drawImage(menuImage, screenWidth >> 1, screenHeight >> 1, 3);
                                // The label font grows with screen height: small below 104, medium
                                // below 160 and large from 160.
                                if(screenHeight < 104)
                                        g.setFont(smallFont);
                                else
                                if(screenHeight < 160)
                                        g.setFont(mediumFont);
                                else
                                        g.setFont(largeFont);
                                g.setColor(11184810);
                                g.drawString(soundOn ? "声音开" : "声音关", (screenWidth >> 1) + 1,
                                                (screenHeight >> 1) + 1, 17);
                            g.setColor(0);
                            g.drawString(soundOn ? "声音开" : "声音关", screenWidth >> 1,
                                    screenHeight >> 1, 17);
                                        break;

                        case 14: // '\016'
                            try {
                                g.drawImage(Image.createImage("/l/1.png"), 0, 0, 20);

                            System.gc();
                            } catch (Exception ioexception2) {
                }
                break;

            default:
                break;

                        }
                        // run() sets soundRestorePending when play was covered. It waits until the
                        // interruption prompt has been answered with No; music then restarts on
                        // the next paint if sound is on.
                        if (soundRestorePending && !interrupted) {
                            soundRestorePending = false;
                            if (soundOn) {
                                SoundPlayer.playSound();
                            }
                        }
                        // 左右软键绘制
                        if (leftCommand != null || rightCommand != null) {
                            // paint draws the soft-key labels itself, left-aligned at the bottom
                            // left and right-aligned at the bottom right; outside the menu a white
                            // bar goes under them.
                            Font defaultFont = Font.getDefaultFont();
                            int infoHeight = defaultFont.getHeight() + 2;
                            g.setFont(defaultFont);
                            if (screenState != 3) {
                                g.setColor(16777215);
                                g.fillRect(0, screenHeight - infoHeight, screenWidth, infoHeight);
                            }
                            g.setColor(0);
                            if (leftCommand != null) {
                                g.drawString(leftCommand.getLabel(), 0, screenHeight - infoHeight, 20);
                            }
                            if (rightCommand != null) {
                                g.drawString(rightCommand.getLabel(), screenWidth, screenHeight - infoHeight, 24);
                            }
                        }
        }

                 /**
                  * 绘制游戏HUD
                  */
         protected final void drawHud(Graphics g)
         {
                             // Draws the map, then the HUD: heart and health at bottom left,
                             // reputation at bottom right, ammo at bottom centre and the clock at
                             // top centre. Anchors 36, 40 and 33 are LEFT|BOTTOM, RIGHT|BOTTOM and
                             // HCENTER|BOTTOM.
                             cityMap.paint(g);
                        g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(heartImage, 0, screenHeight - 12, 36);
                drawNumber(g, player.health, 0, screenHeight - 1, 36);
                /**
                 * 阴阳脸
                 */
                g.drawImage(yinYangImage, screenWidth - 1, screenHeight - 12, 40);
                drawNumber(g, reputation, screenWidth - 1, screenHeight - 1, 40);

                        g.drawImage(ammoUiImage, screenWidth / 2 - 10, screenHeight - 1, 33);
                drawNumber(g, player.getAmmo(), screenWidth / 2 + 10, screenHeight - 1, 40);
                /**
                 * 游戏剩余时间
                 */
                        int minute = missionTimeLeft / 60;
                        // Example: 90 seconds gives 1, drawn right-aligned before the colon, and
                        // 30 after it. 65 gives 1, then a 0 and a 5, because single-digit seconds
                        // are padded.
                        int second = missionTimeLeft % 60;


                        int clockX = screenWidth / 2;

                        // The colon is two black dots, with white dots offset one pixel up and
                        // left.
                        g.setColor(0);
                        g.fillRect(clockX, 3, 2, 2);
                        g.fillRect(clockX, 6, 2, 2);
                        g.setColor(16777215);
                        g.fillRect(clockX - 1, 2, 2, 2);
                        g.fillRect(clockX - 1, 5, 2, 2);
                        /**
                         * 剩余时间
                         */
                        drawNumber(g, minute, clockX - 2, 0, 24);

                        if(second > 9)
                            drawNumber(g, second, clockX + 3, 0, 20);
                    else
                    {
                                        drawNumber(g, 0, clockX + 3, 0, 20);
                                 drawNumber(g, second, clockX + 10, 0, 20);

                }


                        // goalPoint follows the target on every frame; a pedestrian in a car is
                        // tracked through its car.
                        if (targetEntity != null) {
                targetEntity.getCenterInto(goalPoint);
                /**
                 * 目标在车内时，取车的位置
                 */
                if (targetEntity.getLayer() == 1) {
                                SceneNode car;

                    if ((car = ((Pedestrian) targetEntity).getCar()) != null) {
                        car.getCenterInto(goalPoint);
                    }
                }
            }
            // Lock-on is decided again on every paint. It needs the player to be driving, the
            // target to be alive (or a car with a live driver) and within the player's range of
            // the car; autoAim reads the result.
            targetLocked = false;
            if (playerCar != null &&
                targetEntity != null && (
                    targetEntity.getLayer() == 2 && ((Car) targetEntity).getDriver() != null &&
                    ((Car) targetEntity).getDriver().isAlive() ||
                    targetEntity.getLayer() == 1 &&
                    ((Pedestrian) targetEntity).isAlive()) &&
                playerCar.distanceSquaredTo(goalPoint) < this.player.getRangeSquared()) {
                // The crosshair is centred on the target after the point is converted to drawing
                // coordinates.
                cameraPoint.x = goalPoint.x;
                cameraPoint.y = goalPoint.y;
                cityMap.toWorld(cameraPoint);
                g.drawImage(targetIcon,
                        cameraPoint.x - targetIcon.getWidth() / 2,
                        cameraPoint.y - targetIcon.getHeight() / 2, 20);
                targetLocked = true;
            } else {
                // Without a lock, the line from the player or the car to the goal is passed
                // through Geometry.clipLine with the visible area in map coordinates. A green 4 by
                // 4 dot is drawn at the end point it leaves, converted for drawing.
                viewRect.set(0, 0, this.screenWidth - 1, screenHeight - 1);
                this.cityMap.toLocalBounds(viewRect);
                if (playerCar != null) {
                    playerCar.getAnchorPoint(cameraPoint, 8);
                } else {
                    player.getAnchorPoint(cameraPoint, 8);
                }
                Geometry.startX = cameraPoint.x;
                Geometry.startY = cameraPoint.y;
                Geometry.endX = goalPoint.x;
                Geometry.endY = goalPoint.y;
                Geometry.clipLine(viewRect);
                cameraPoint.x = Geometry.endX;
                cameraPoint.y = Geometry.endY;
                cityMap.toWorld(cameraPoint);
                int left = Math.max(0, cameraPoint.x - 3);
                int top = Math.max(0, cameraPoint.y - 3);
                g.setColor(65280);
                g.fillRect(left, top, 4, 4);
            }
            // Shows the sound state once per paint while soundMessageTimer lasts, black text with
            // a white copy offset one pixel up and left.
            if (soundMessageTimer > 0) {
                soundMessageTimer--;
                                String msg;
                if (soundOn) {
                    msg = "声音开";
                } else {
                    msg = "声音关";
                }
                g.setFont(mediumFont);
                g.setColor(0);
                g.drawString(msg, this.getWidth() / 2, 13, 17);
                g.setColor(16777215);
                g.drawString(msg, this.getWidth() / 2 - 1, 12, 17);
                        }
        }

         public final void removeCommand(Command cmd) {
            // Clears whichever slot holds exactly this command; a command in neither slot changes
            // nothing. There is no repaint here, so the label stays on screen until the next
            // paint.
            if (leftCommand == cmd) {
                leftCommand = null;
            } else if (rightCommand == cmd) {
                rightCommand = null;
            }
        }

         public final void run() {
                                // Game thread body: draws once, builds the world, shows three
                                // splash screens for a second each (states 1, 14 and 2), opens the
                                // menu and starts the music, then calls updateGame until finished.
                                // The loop has no sleep of its own; timing comes from the
                                // deadlines in updateGame.
                                repaint();
            serviceRepaints();
            System.gc();
                 // 加载地图
                                loadWorld();

                        setScreen(1);
                        sleepMillis(1000L);
                      setScreen(14);
                      sleepMillis(1000L);
                        setScreen(2);
                                 sleepMillis(1000L);
                      setScreen(3);
                                 if (soundOn) {
                                        SoundPlayer.playSound();
                                 }


            // Local flag, true once play has been seen on screen. The field of the same name
            // instead marks a pending interruption prompt.
            boolean interrupted = false;
            while (!finished) {
                updateGame();
                                boolean gaming;
                if ((screenState == 4) && isShown()) {
                    gaming = true;
                } else {
                    gaming = false;
                }
                                // isShown turns false when something else covers the canvas. On
                                // the first loop where the play screen is no longer shown, the
                                // music stops, a music restart is marked pending and action 19 is
                                // queued, which opens the return-to-menu prompt and pauses.
                                if (!interrupted && gaming) {
                                                interrupted = true;
                                 } else if (interrupted && !gaming && screenState == 4) {
                    // Play is no longer visible, so the prompt is queued once per interruption.
                    interrupted = false;
                    soundRestorePending = true;
                    SoundPlayer.stopSound();
                    if (screenState == 4) {
                        this.interrupted = true;
                        queueEvent(1, 19);
                }
                    repaint();
                } else if (!gaming) {
                    interrupted = false;
                }
            }
                        // On exit: stop the music, draw a last frame, wait two seconds and tell
                        // the platform the MIDlet has finished.
                        SoundPlayer.stopSound();
                repaint();
            serviceRepaints();
            sleepMillis(2000L);
                        midlet.notifyDestroyed();

        }

                 public final void setCommandListener(CommandListener cl) {
                        // Overrides the Canvas method: the listener is kept only for the soft-key
                        // routing in keyPressed.
                        commandListener = cl;
                }

                 public final void start() {
                        // Shows the canvas and starts the game thread running run(); the
                        // constructor taking the MIDlet must have run first.
                        display.setCurrent(this);
                        new Thread(this).start();
                }
}
