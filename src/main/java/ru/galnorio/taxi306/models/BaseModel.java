package ru.galnorio.taxi306.models;

import com.activeandroid.Model;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Базовая модель: сохранение оборачивается в Observable на потоке ввода-вывода.
 */

public class BaseModel extends Model {
    public BaseModel() {
    }


    /**
     * Сохранить модель
     */
    public Observable<BaseModel> saveObservable() {
        // Nothing is written until subscription. save() then runs on the io scheduler, and the
        // same instance is emitted.
        return Observable.<BaseModel>create((subscriber) -> {
            save();
            subscriber.onNext(BaseModel.this);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io());
    }


}
