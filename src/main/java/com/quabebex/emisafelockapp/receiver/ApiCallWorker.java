/*
 * Fetches the loan details for the stored user id at most once per day and caches them for use
 * when the network is unavailable. startWork asks DailyTaskStatusHelper whether the day is done,
 * and either completes the future at once or queues the request. The Retrofit callback then writes
 * three values to SharedPrefManager: the first EMI date, the loan model as Gson JSON and the
 * summed EMI amounts. It stores them under "first_emi_date", "loan_details" and
 * "total_paid_amount", which GetLoanDetailsDailyWorker reads back when its own fetch fails. The
 * day is marked done only after those writes, and every path completes the future with success.
 */
package com.quabebex.emisafelockapp.receiver;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.network.model.GetDealerDetailsByUserIdResponseModel;
import com.quabebex.emisafelockapp.network.model.GetUserEmiModel;
import com.quabebex.emisafelockapp.network.model.USerLoanModel;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;
import com.quabebex.emisafelockapp.util.DailyTaskStatusHelper;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallWorker extends ListenableWorker {

    private final Context context;
    /**
     * Completed exactly once per run, either by startWork on a skipped day or by one of the two
     * callbacks; WorkManager treats the work as still running until then.
     */
    private final SettableFuture<Result> future = SettableFuture.create();

    public ApiCallWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableFuture<Result> startWork() {
        // A day already marked done returns the completed future without any network call, so the
        // 60-minute periodic request from DailyApiCallWorkScheduler makes no call after the first
        // successful fetch of the day.
        if (DailyTaskStatusHelper.isTaskDoneForToday(context)) {
            Log.d("ApiCallWorker", "Task already done today. Skipping...");
            future.set(Result.success());
        } else {
            fetchAndSaveLoanDetails();
        }
        return future;
    }

    private void fetchAndSaveLoanDetails() {
        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
        apiInterface.getDealerDetailsApi(SharedPrefManager.getInstance(context).getUserId()).enqueue(new Callback<GetDealerDetailsByUserIdResponseModel>() {
            @Override
            public void onResponse(Call<GetDealerDetailsByUserIdResponseModel> call, Response<GetDealerDetailsByUserIdResponseModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GetDealerDetailsByUserIdResponseModel responseBody = response.body();
                    if ("S".equals(responseBody.getStatus()) && responseBody.getData() != null) {
                        USerLoanModel loanModel = responseBody.getData().getuSerLoanModel();
                        if (loanModel != null) {
                            // Save details to SharedPreferences
                            SharedPrefManager.getInstance(context).saveData("first_emi_date", loanModel.getFirstEMIDate());
                            SharedPrefManager.getInstance(context).saveData("loan_details", new Gson().toJson(loanModel));

                            // Calculate and save total paid amount
                            BigDecimal totalPaidAmount = calculateTotalPaidAmount(responseBody.getData().getEmis());
                            SharedPrefManager.getInstance(context).saveData("total_paid_amount", totalPaidAmount.toString());

                            // Marking only here means an HTTP error, a status other than "S" or
                            // missing loan data leaves the day open, so the next periodic run
                            // fetches again.
                            DailyTaskStatusHelper.markTaskDoneForToday(context);
                            future.set(Result.success());
                            return;
                        }
                    }
                }
                future.set(Result.success());
            }

            @Override
            public void onFailure(Call<GetDealerDetailsByUserIdResponseModel> call, Throwable t) {
                Log.e("ApiCallWorker", "API call failed: " + t.getMessage());
                // Failures also report success, so WorkManager applies no retry backoff; the retry
                // is simply the next periodic run.
                future.set(Result.success());
            }
        });
    }

    /**
     * Adds the emiAmount of every entry; a null or empty list gives zero.
     */
    private BigDecimal calculateTotalPaidAmount(List<GetUserEmiModel> emis) {
        BigDecimal totalPaidAmount = BigDecimal.ZERO;
        if (emis != null) {
            for (GetUserEmiModel emi : emis) {
                totalPaidAmount = totalPaidAmount.add(new BigDecimal(emi.getEmiAmount()));
            }
        }
        return totalPaidAmount;
    }
}
