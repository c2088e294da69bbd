/*
 * Sends Wear messages to a single node or to every connected node. Each send is wrapped in a cold
 * RxJava Observable that subscribes on the io scheduler. On each subscription it builds its own
 * GoogleApiClient, blocks up to 10 seconds to connect, and sends. It emits one MessageStatus per
 * target node and disconnects in a finally block. Connection or node-lookup failures end the
 * stream through onError. A failed status on an individual send is only reported inside the
 * emitted MessageStatus. callWithGoogleApiClient offers the same connect and disconnect pattern
 * synchronously for arbitrary work.
 */
package co.caldevo.library.utils;

import android.content.Context;
import android.util.Log;

import co.caldevo.library.exceptions.GoogleApiException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public final class WearableUtils {

    private WearableUtils() {
    }

    /**
     * Sends a broadcast to all reachable nodes.
     */
    public static Observable<MessageStatus> sendBroadcast(Context context, final String path, final byte[] data) {
        // Nothing is sent until subscription, and each new subscriber repeats the whole broadcast.
        // subscribeOn(io) keeps the blocking connect and await calls off the subscribing thread.
        return Observable.create(new SendBroadcastOnSubscribe(context, path, data))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits exactly one MessageStatus for nodeId and then completes, unless connecting or sending
     * throws.
     */
    public static Observable<MessageStatus> sendMessage(Context context, final String path, final String nodeId, byte[] data) {
        return Observable.create(new SendMessageOnSubscribe(context, path, nodeId, data))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Call the runnable with a connected client. After finished the client gets disconnected.
     */
    public static void callWithGoogleApiClient(Context context, GoogleApiClientRunnable runnable) {
        // Uses the application context so the client does not keep the caller's Activity or
        // Service alive.
        context = context.getApplicationContext();
        GoogleApiClient apiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();

        // Blocks the calling thread for up to 10 seconds. The runnable is invoked even when this
        // result is unsuccessful, so it must check connectionResult itself.
        ConnectionResult connectionResult = apiClient.blockingConnect(10, TimeUnit.SECONDS);
        try {
            runnable.run(apiClient, connectionResult);
        } finally {
            // Runs even if the runnable throws, so the client is never left connected.
            apiClient.disconnect();
        }
    }

    private static class SendBroadcastOnSubscribe implements Observable.OnSubscribe<MessageStatus> {
        private final Context m_context;
        private final String m_path;
        private final byte[] m_data;

        public SendBroadcastOnSubscribe(Context context, String path, byte[] data) {
            // Keeps only the application context because the operation can outlive the component
            // that created it.
            this.m_context = context.getApplicationContext();
            this.m_path = path;
            this.m_data = data;
        }

        @Override
        public void call(Subscriber<? super MessageStatus> subscriber) {
            GoogleApiClient apiClient = new GoogleApiClient.Builder(m_context)
                    .addApi(Wearable.API)
                    .build();
            try {
                ConnectionResult connectionResult = apiClient.blockingConnect(10, TimeUnit.SECONDS);
                if (!connectionResult.isSuccess()) {
                    // Thrown into the surrounding catch, which turns it into onError rather than
                    // letting it escape call.
                    throw new GoogleApiException("Could not connect to google api: " + connectionResult.getErrorCode());
                }

                NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(apiClient).await(10, TimeUnit.SECONDS);
                if (!result.getStatus().isSuccess()) {
                    throw new GoogleApiException("Could not receive connected nodes: " + result.getStatus().getStatusMessage());
                }

                // Sends to nodes one at a time, each waiting up to 10 seconds. With no connected
                // nodes, nothing is emitted before onCompleted.
                for ( Node node : result.getNodes() ) {
                    MessageApi.SendMessageResult sendResult = Wearable.MessageApi.sendMessage(apiClient, node.getId(), m_path, m_data).await(10, TimeUnit.SECONDS);
                    // A failed send still emits; the caller must check getStatus() for each node.
                    subscriber.onNext(new MessageStatus(sendResult.getStatus(), node.getId()));
                }
                subscriber.onCompleted();
            } catch (Exception e) {
                Log.e("WearableUtils", "Error during broadcast.", e);
                subscriber.onError(e);
            } finally {
                // Disconnects on success and on failure, after the subscriber has already been
                // notified.
                apiClient.disconnect();
            }
        }
    }

    private static class SendMessageOnSubscribe implements Observable.OnSubscribe<MessageStatus> {
        private final Context m_context;
        private final String m_path;
        private final byte[] m_data;
        private final String m_nodeId;

        public SendMessageOnSubscribe(Context context, String path, String nodeId, byte[] data) {
            this.m_context = context.getApplicationContext();
            this.m_path = path;
            this.m_data = data;
            this.m_nodeId = nodeId;
        }

        @Override
        public void call(Subscriber<? super MessageStatus> subscriber) {
            GoogleApiClient apiClient = new GoogleApiClient.Builder(m_context)
                    .addApi(Wearable.API)
                    .build();
            try {
                ConnectionResult connectionResult = apiClient.blockingConnect(10, TimeUnit.SECONDS);
                if (!connectionResult.isSuccess()) {
                    throw new GoogleApiException("Could not connect to google api: " + connectionResult.getErrorCode());
                }

                // Waits up to 10 seconds for the single send to finish before emitting.
                MessageApi.SendMessageResult sendResult = Wearable.MessageApi
                        .sendMessage(apiClient, m_nodeId, m_path, m_data)
                        .await(10, TimeUnit.SECONDS);
                Status status = sendResult.getStatus();
                subscriber.onNext(new MessageStatus(status, m_nodeId));
                subscriber.onCompleted();
            } catch (Exception e) {
                Log.e("WearableUtils", "Error during broadcast.", e);
                subscriber.onError(e);
            } finally {
                apiClient.disconnect();
            }
        }
    }

    /**
     * Pairs the outcome of one send with the id of the node it targeted, so broadcast results can
     * be told apart.
     */
    public static class MessageStatus {
        private final Status m_status;
        private final String m_nodeId;

        public MessageStatus(Status status, String nodeId) {
            m_status = status;
            m_nodeId = nodeId;
        }

        public Status getStatus() {
            return m_status;
        }

        public String getNodeId() {
            return m_nodeId;
        }
    }

}
