/*
 * Background task that reconciles the cigarette settings stored locally in DataModule's CigData
 * with the copy held on the server-side UserData. doInBackground runs checkUser on a worker
 * thread. checkUser either sends the local values to the server in a setcigdate GET request, or
 * copies the user's values into CigData and into the "cigp" table row. onPostExecute then runs on
 * the UI thread and, only for OK, copies the local date onto the user so both dates agree.
 */
package org.lanririx.breathe.at;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import java.util.Date;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;

public class CigDataAT extends AsyncTask<String, String, Integer> {
    private Context context;
    String response, user, pwd;
    boolean storePwd;
    Button btn;
    CDDialog pd;
    String networkerrormsg;
    String command;
    FlippableView view;
    /**
     * Result codes returned by doInBackground and switched on in onPostExecute.
     */
    final int OK = 0;
    final int LOGIN_ERROR = -1;
    final int NETWORK_ERROR = -2;

    public CigDataAT(Context context, String command, FlippableView view) {
        this.context = context;
        this.command = command;
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Integer success) {

        switch (success) {

            case OK:
                try {
                    // Aligning the user's date with the local one means the next checkUser sees
                    // equal dates. With equal dates it only pushes again if a count, price,
                    // consumption or time value differs. A thrown exception here is swallowed and
                    // leaves both dates unchanged.
                    DataModule.getInstance().getUser().setCigDate(DataModule.getInstance().getCigData().getDate());

                    break;


                } catch (Exception e) {
                }
            default:
                break;
        }
    }

    protected Integer doInBackground(String... args) {

        Integer res = null;
        try {
            // Any exception from checkUser, including a failed date format or database update in
            // the pull branch, is reported as NETWORK_ERROR.
            res = checkUser();
            return res;
        } catch (Exception e) {
            return NETWORK_ERROR;
        }


    }

    // pushes the local cig data to the server if it differs, or fills the local data from the server
    public Integer checkUser() throws Exception {
        Date internetDate = DataModule.getInstance().getUser().getCigDate();
        Date dbDate = DataModule.getInstance().getCigData().getDate();
        CigData dbCig = DataModule.getInstance().getCigData();
        UserData user = DataModule.getInstance().getUser();
        // Push when a local date exists and the server has none, or when both exist and either the
        // millisecond times or any of the four values differ. Example: equal dates, local count 20
        // and server count 19 triggers the push. If both dates are null, neither branch runs and
        // OK is returned.
        if ((dbDate != null&&internetDate == null) ||
                (internetDate != null&&dbDate != null&&(internetDate.getTime()!=dbDate.getTime()
                        ||
                        dbCig.getCigCount() != user.getCigsperschachtel()||
                        (float) dbCig.getPrice() != user.getPriceperschachtel()||
                        dbCig.getConsumption() != user.getCigsperday()||
                        dbCig.timepercig != user.getTimepercig()))) {

            RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));

            client.AddParam("setcigdate", "setcigdate");
            client.AddParam("userid", DataModule.getInstance().getUser().getId());
            // Assumes the local date is non-null, which the branch condition above guarantees.
            client.AddParam("cigdate", DataModule.getInstance().getCigData().getDate().getTime() + "");
            client.AddParam("cigsperschachtel", dbCig.getCigCount() + "");
            // The price is cast to float here, the same cast used in the comparison above.
            client.AddParam("priceperschachtel", (float) dbCig.getPrice() + "");
            client.AddParam("cigsperday", dbCig.getConsumption() + "");
            client.AddParam("timepercig", dbCig.timepercig + "");

            try {
                // A failed request is logged and ends the method with NETWORK_ERROR; once the
                // request completes, the result is OK.
                client.Execute(RequestMethod.GET);
            } catch (Exception e) {
                Log.e("rest", e.getMessage());
                return NETWORK_ERROR;
            }

            client.getResponse();


        } else if (dbDate == null && internetDate != null) { // update database
            UserData userData = DataModule.getInstance().getUser();
            CigData cigData = DataModule.getInstance().getCigData();
            cigData.setCigCount(userData.getCigsperschachtel());
            cigData.setConsumption(userData.getCigsperday());
            cigData.setPrice(userData.getPriceperschachtel());
            cigData.setDate(userData.getCigDate());
            cigData.timepercig = userData.getTimepercig();

            ContentValues newCigRestartRow = new ContentValues();
            if (cigData.getCigCount() == 0) {
                Log.e("", "");
            }
            newCigRestartRow.put("cigcount", userData.getCigsperschachtel());
            newCigRestartRow.put("cigperday", cigData.getConsumption());
            newCigRestartRow.put("price", userData.getPriceperschachtel());
            // pricepercig is always written as the fixed value 0.25, independent of the user's
            // values.
            newCigRestartRow.put("pricepercig", 0.25);
            String date = Evaluator.df().format(userData.getCigDate()).trim();
            String[] ret = date.split(" ");
            String date_;

            // Keeps only the first two space-separated tokens of the trimmed formatted date, so "A
            // B C" becomes "A B". Output without a space makes ret[1] throw, which doInBackground
            // turns into NETWORK_ERROR.
            date_ = ret[0] + " " + ret[1];
            newCigRestartRow.put("pricecreate", date_);
            newCigRestartRow.put("timepercig", userData.getTimepercig() + "");
            // Updates only the row whose cigid is "app"; if no such row exists, updateRow is 0 and
            // nothing is inserted.
            int updateRow =
                    DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb().update("cigp", newCigRestartRow,
                            "cigid = ?", new String[]{"app"});
            System.out.println(updateRow);

        }


        return OK;
    }


}
